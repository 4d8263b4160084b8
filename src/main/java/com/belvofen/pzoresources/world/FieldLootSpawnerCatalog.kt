/*
 * Finds the starter field-loot spawner nearest to a player within a radius, and gives
 * straight-line distance to a map object. A spawner qualifies only when its obj is obj_spawner and
 * its customData spawner_tag equals the tag constant. The nearest search filters by that test
 * first, then by squared distance.
 */
package com.belvofen.pzoresources.world

import com.belvofen.pzoresources.PzoMap

/**
 * Стартовые спавнеры обыска на полевой локации.
 * Тег берётся из customData.spawner_tag.
 */
object FieldLootSpawnerCatalog {
    const val SPAWNER_TAG = "starter_field_loot"

    /** Радиус поиска спавнера вокруг игрока по умолчанию. */
    const val SLEDOPYT_DETECT_RADIUS = 150f

    fun isFieldLootSpawner(mo: PzoMap.MapObject): Boolean =
        mo.obj == "obj_spawner" &&
            mo.customData.optString("spawner_tag") == SPAWNER_TAG

    fun findNearestFieldLootSpawner(
        objects: List<PzoMap.MapObject>?,
        playerX: Float,
        playerY: Float,
        maxRadius: Float = SLEDOPYT_DETECT_RADIUS,
    ): PzoMap.MapObject? {
        if (objects.isNullOrEmpty()) return null
        var best: PzoMap.MapObject? = null
        // Squared distances are compared, so no square root is taken per object; the default
        // radius 150 gives a limit of 22500.
        val maxSq = maxRadius * maxRadius
        var bestD = Float.MAX_VALUE
        for (mo in objects) {
            if (!isFieldLootSpawner(mo)) continue
            val dx = mo.x - playerX
            val dy = mo.y - playerY
            val distSq = dx * dx + dy * dy
            if (distSq > maxSq) continue
            // Strict less-than keeps the first of equally distant spawners; a spawner exactly on
            // the radius still qualifies, since only greater distances are skipped.
            if (distSq < bestD) {
                bestD = distSq
                best = mo
            }
        }
        return best
    }

    fun distanceTo(playerX: Float, playerY: Float, mo: PzoMap.MapObject): Float {
        val dx = mo.x - playerX
        val dy = mo.y - playerY
        return kotlin.math.sqrt(dx * dx + dy * dy)
    }
}
