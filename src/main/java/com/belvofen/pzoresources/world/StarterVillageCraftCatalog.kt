/*
 * Holds fixed positions on the starter village map and answers two kinds of question: whether a
 * point lies in a village safe area or at a crafting station, and whether an item may be worked on
 * or named as an artifact series. Each isAt check measures straight-line distance to its station
 * and accepts points within the radius, boundary included. If that fails, it falls back to the
 * tutorial map's matching check, so one call covers both maps. Both branches compare the map id,
 * so at most one of them can be true. The item rules look only at type-name strings.
 */
package com.belvofen.pzoresources.world

import kotlin.math.hypot

object StarterVillageCraftCatalog {
    const val MAP_ID = "map-battle-3"

    const val WORKBENCH_X = 2_774f
    const val WORKBENCH_Y = 3_179f
    const val STANOK_X = 2_598f
    const val STANOK_Y = 3_176f
    const val ELEVATOR_SYNTH_X = 3_518f
    const val ELEVATOR_SYNTH_Y = 6_046f
    const val PUPKIN_NPC_X = 3_607f
    const val PUPKIN_NPC_Y = 6_036f
    const val TECHNIK_NPC_X = 2_003f
    const val TECHNIK_NPC_Y = 3_378f
    /**
     * Shared by the workbench, stanok and elevator synthesis checks; a point exactly 50 units away
     * still counts as at the station.
     */
    const val ZONE_RADIUS = 50f
    const val ELEVATOR_SAFE_RADIUS = 160f
    const val SYNTH_T1_TO_T2_CHANCE = 0.5f

    // RECT зона деревни.
    const val VILLAGE_SAFE_X = 881f
    const val VILLAGE_SAFE_Y = 2_638f
    const val VILLAGE_SAFE_W = 2_100f
    const val VILLAGE_SAFE_H = 849f

    // Костры деревни — координаты + безопасный радиус.
    data class BonfireCircle(val cx: Float, val cy: Float, val radius: Float = 250f)
    /**
     * Each circle takes the default 250 radius, and a point inside any one of them is accepted by
     * containsBonfireCircle.
     */
    val BONFIRE_CIRCLES = listOf(
        BonfireCircle(1_597f, 3_143f),
        BonfireCircle(4_821f, 3_396f),
        BonfireCircle(6_743f, 7_942f),
    )

    fun containsVillageSafeRect(px: Float, py: Float): Boolean =
        SafeZoneRects.Rect(VILLAGE_SAFE_X, VILLAGE_SAFE_Y, VILLAGE_SAFE_W, VILLAGE_SAFE_H).contains(px, py)

    fun containsBonfireCircle(px: Float, py: Float): Boolean =
        BONFIRE_CIRCLES.any { b -> hypot(px - b.cx, py - b.cy) <= b.radius }

    /**
     * Example: a player at (2804, 3219) is 30 and 40 away from the workbench, so hypot gives 50,
     * equal to ZONE_RADIUS, and the result is true.
     */
    fun isAtWorkbench(mapId: String, px: Float, py: Float): Boolean =
        (mapId == MAP_ID && hypot(px - WORKBENCH_X, py - WORKBENCH_Y) <= ZONE_RADIUS) ||
            TutorialMapCatalog.isAtWorkbench(mapId, px, py)

    fun isAtStanok(mapId: String, px: Float, py: Float): Boolean =
        (mapId == MAP_ID && hypot(px - STANOK_X, py - STANOK_Y) <= ZONE_RADIUS) ||
            TutorialMapCatalog.isAtStanok(mapId, px, py)

    fun isAtElevatorSynthesis(mapId: String, px: Float, py: Float): Boolean =
        (mapId == MAP_ID && hypot(px - ELEVATOR_SYNTH_X, py - ELEVATOR_SYNTH_Y) <= ZONE_RADIUS) ||
            TutorialMapCatalog.isAtSynthesis(mapId, px, py)

    /** Доступные доработки в стартовой деревне: моды 3 уровня, hexagon и флагманское оружие — нет. */
    fun isStarterWorkbenchModAllowed(targetTypeItem: String): Boolean {
        if (targetTypeItem.endsWith("_mod_3")) return false
        if (targetTypeItem.contains("hexagon")) return false
        // Membership is an exact match, so a name such as weapon_scar_mod_2 passes all three
        // checks and is allowed.
        if (targetTypeItem in CAPSTONE_WEAPONS) return false
        return true
    }

    private val CAPSTONE_WEAPONS = setOf("weapon_vityaz", "weapon_sr3m", "weapon_rpd", "weapon_m110", "weapon_scar")

    val ARTIFACT_T1_SERIES = listOf("inoi", "potok", "rubin", "shield", "zaryad", "koleso", "igla", "tyaga")
    /**
     * Keys match the eight ARTIFACT_T1_SERIES ids one to one.
     */
    val ARTIFACT_T1_SERIES_LABELS = mapOf(
        "inoi" to "Иной",
        "potok" to "Поток",
        "rubin" to "Рубин",
        "shield" to "Щит",
        "zaryad" to "Заряд",
        "koleso" to "Колесо",
        "igla" to "Игла",
        "tyaga" to "Тяга",
    )

    /**
     * Example: art_rubin_t1_x loses the art_ prefix, is cut before the first _t1_ to give rubin,
     * and rubin is in the list, so it is returned; a series outside the list gives null.
     */
    fun artifactSeriesFromType(typeItem: String): String? {
        if (!typeItem.startsWith("art_") || !typeItem.contains("_t1_")) return null
        val series = typeItem.removePrefix("art_").substringBefore("_t1_")
        return series.takeIf { it in ARTIFACT_T1_SERIES }
    }
}
