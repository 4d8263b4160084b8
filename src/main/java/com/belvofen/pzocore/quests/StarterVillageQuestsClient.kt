/*
 * Decides whether a player stands within 130 units of a quest corpse. Corpse centres come from map
 * objects named obj_dead that lie within 80 units of a fixed anchor, or from the catalog when the
 * map is null or has no such object.
 */
package com.belvofen.pzocore.quests

import com.belvofen.pzoresources.PzoMap
import com.belvofen.pzoresources.world.StarterVillageCatalog
import kotlin.math.hypot

/** Точки взаимодействия для квестов стартовой деревни по данным карты. */
object StarterVillageQuestsClient {

    private const val CORPSE_OBJ = "obj_dead"
    private const val NEAR_ANCHOR_MAX = 80f

    fun isNearShustriyCorpse(px: Float, py: Float, map: PzoMap? = null): Boolean =
        shustriyCorpseCenters(map).any { (x, y) ->
            hypot((px - x).toDouble(), (py - y).toDouble()).toFloat() <= 130f
        }

    fun shustriyCorpseCenters(map: PzoMap?): List<Pair<Float, Float>> {
        // A null map gives an empty list here, which leads straight to the catalog fallback.
        val objs = map?.objects ?: emptyList()
        // Трупы рядом с опорной точкой, смещённые к центру; иначе — центр из каталога.
        val nearShustri = objs.filter { it.obj == CORPSE_OBJ }.filter { corpse ->
            hypot((corpse.x - 6067f).toDouble(), (corpse.y - 4994f).toDouble()).toFloat() <= NEAR_ANCHOR_MAX
        }.map { corpse -> Pair(corpse.x + 23f, corpse.y + 24f) }
        // Every matching map corpse is returned, so with several nearby corpses, being close to
        // any one of them counts.
        if (nearShustri.isNotEmpty()) return nearShustri
        return listOf(StarterVillageCatalog.shustriyCorpseCenterX() to StarterVillageCatalog.shustriyCorpseCenterY())
    }
}
