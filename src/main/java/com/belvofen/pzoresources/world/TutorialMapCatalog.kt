/*
 * Fixed layout of the tutorial map: spawn, crafting stations, NPC positions, one rectangular safe
 * hub and three rectangular mob zones. It also holds the station checks that
 * StarterVillageCraftCatalog falls back to. Each check needs the map id to be MAP_ID and the point
 * within ZONE_RADIUS of the station, boundary included, so all three stations share one 50-unit
 * radius. Zones are stored as a corner plus a size, and their centers are computed on read.
 */
package com.belvofen.pzoresources.world

import kotlin.math.hypot

/**
 * Стартовая (туториальная) карта `map-start`.
 */
object TutorialMapCatalog {
    const val MAP_ID = "map-start"

    // ── Спавн ────────────────────────────────────────────────────────────────
    const val SPAWN_X = 2_850f
    const val SPAWN_Y = 1_650f

    // ── Верстак ──────────────────────────────────────────────────────────────
    const val WORKBENCH_X = 1_572f
    const val WORKBENCH_Y = 1_540f
    const val ZONE_RADIUS = 50f

    // ── Станок ───────────────────────────────────────────────────────────────
    const val STANOK_X = 2_999f
    const val STANOK_Y = 906f

    // ── Синтезатор ───────────────────────────────────────────────────────────
    const val SYNTH_X = 1_423f
    const val SYNTH_Y = 1_450f

    // ── NPC ──────────────────────────────────────────────────────────────────
    const val BRONNIK_X = 2_290f
    const val BRONNIK_Y = 1_560f
    const val ORUZHEYNIK_X = 2_140f
    const val ORUZHEYNIK_Y = 1_560f
    /**
     * Same x as the synthesizer but 75 further along y, so the scientist stands outside the
     * 50-unit synthesis radius.
     */
    const val SCIENTIST_X = 1_423f
    const val SCIENTIST_Y = 1_525f

    // ── Гид ──────────────────────────────────────────────────────────────────
    const val GUIDE_X = 1_990f
    const val GUIDE_Y = 1_560f

    // ── Барыга ────────────────────────────────────────────────────────────────
    const val BARTER_X = 2_794f
    const val BARTER_Y = 832f

    // ── Сплошная безопасная зона ─────────────────────────────────────────────
    const val HUB_SAFE_X = 457f
    const val HUB_SAFE_Y = 465f
    const val HUB_SAFE_W = 3_193f
    const val HUB_SAFE_H = 1_965f

    // ── Зоны мобов ───────────────────────────────────────────────────────────

    /** Кабаний лес. */
    val BOAR_ZONE = Zone(x = 4_275f, y = 1_250f, w = 2_700f, h = 2_700f)
    /** Аномальное поле. */
    val ANOMALY_ZONE = Zone(x = 850f, y = 4_750f, w = 1_700f, h = 1_400f)
    /** Бандитский лагерь. */
    val BANDIT_ZONE = Zone(x = 2_700f, y = 6_450f, w = 2_400f, h = 1_000f)

    /** Прямоугольная зона (x, y, ширина, высота) с центром cx/cy. */
    class Zone(val x: Float, val y: Float, val w: Float, val h: Float) {
        // Computed on each read: for BOAR_ZONE, 4275 + 2700 / 2 gives 5625, and cy gives 1250 +
        // 1350 = 2600.
        val cx: Float get() = x + w / 2f
        val cy: Float get() = y + h / 2f
    }

    // Проверка нахождения у верстака/станка/синтезатора.
    fun isAtWorkbench(mapId: String, px: Float, py: Float): Boolean =
        mapId == MAP_ID && hypot(px - WORKBENCH_X, py - WORKBENCH_Y) <= ZONE_RADIUS

    /**
     * Uses the workbench's ZONE_RADIUS, since this map has no separate radius per station.
     */
    fun isAtStanok(mapId: String, px: Float, py: Float): Boolean =
        mapId == MAP_ID && hypot(px - STANOK_X, py - STANOK_Y) <= ZONE_RADIUS

    fun isAtSynthesis(mapId: String, px: Float, py: Float): Boolean =
        mapId == MAP_ID && hypot(px - SYNTH_X, py - SYNTH_Y) <= ZONE_RADIUS
}
