/*
 * Fixed positions, radii and fees for the Svalka map, plus three checks that tell whether a player
 * stands at its workbench, stanok or synthesizer. Each check first requires the map id to equal
 * MAP_ID, and the && skips the distance work on any other map. It then compares the straight-line
 * distance from the point to the station with that station's own radius, counting the boundary as
 * inside. Nothing here holds state; the other constants carry no logic of their own in this
 * object.
 */
package com.belvofen.pzoresources.world

import kotlin.math.hypot

object SvalkaMapCatalog {
    const val MAP_ID = "map-svalka"

    // ── Спавн ────────────────────────────────────────────────────────────────
    const val SPAWN_X = 4_870f
    const val SPAWN_Y = 96f

    // Леший.
    const val LESHY_NPC_X = 4_883f
    const val LESHY_NPC_Y = 336f

    // Сейф.
    const val SEIF_X = 4_086f
    const val SEIF_Y = 3_374f

    // Безопасная зона у перехода.
    const val TRANSITION_SAFE_X = 4_960f
    const val TRANSITION_SAFE_Y = 155f
    const val TRANSITION_SAFE_RADIUS = 350f

    // Точка прибытия из Окрестностей; костёр прибытия стоит там же.
    const val ARRIVAL_FROM_OKRESTNOSTI_X = 820f
    const val ARRIVAL_FROM_OKRESTNOSTI_Y = 4_900f
    /**
     * Defined as the arrival point itself, so moving the arrival also moves its bonfire.
     */
    const val ARRIVAL_FROM_OKRESTNOSTI_BONFIRE_X = ARRIVAL_FROM_OKRESTNOSTI_X
    const val ARRIVAL_FROM_OKRESTNOSTI_BONFIRE_Y = ARRIVAL_FROM_OKRESTNOSTI_Y

    /** Плата за возврат. */
    const val RETURN_FEE = 2_000
    /** Плата за возврат в Окрестности. */
    const val OKRESTNOSTI_RETURN_FEE = 4_000

    // Три бандита на кладбище.
    const val GRAVEYARD_BANDIT_1_X = 2_115f
    const val GRAVEYARD_BANDIT_1_Y = 1_938f
    const val GRAVEYARD_BANDIT_2_X = 2_577f
    const val GRAVEYARD_BANDIT_2_Y = 2_328f
    const val GRAVEYARD_BANDIT_3_X = 3_051f
    const val GRAVEYARD_BANDIT_3_Y = 2_193f

    // Гид Любеч — позиция, плата и минимальный уровень.
    const val GUIDE_LYUBECH_NPC_X = 770f
    const val GUIDE_LYUBECH_NPC_Y = 4_955f
    const val GUIDE_LYUBECH_FEE = 7_500
    const val GUIDE_LYUBECH_MIN_LEVEL = 30

    // Гид.
    const val GUIDE_NPC_X = 5_120f
    const val GUIDE_NPC_Y = 33f

    // Вымпел.
    const val VYMPEL_NPC_X = 6_610f
    const val VYMPEL_NPC_Y = 7_699f

    // Верстак.
    const val WORKBENCH_X = 6_959f
    const val WORKBENCH_Y = 7_417f
    const val WORKBENCH_RADIUS = 50f

    // Станок.
    const val STANOK_X = 6_496f
    const val STANOK_Y = 7_434f
    const val STANOK_RADIUS = 50f

    // Сиплый.
    const val SIPLYI_NPC_X = 6_603f
    const val SIPLYI_NPC_Y = 7_486f

    // Синтезатор.
    const val SYNTH_X = 75f
    const val SYNTH_Y = 2_122f
    const val SYNTH_RADIUS = 50f

    // Торговец.
    const val TRADER_NPC_X = 6_226f
    const val TRADER_NPC_Y = 7_418f

    // Безопасные зоны — центр и радиус.
    const val SAFE_ZONE_1_X = 270f
    const val SAFE_ZONE_1_Y = 2_230f
    /**
     * Safe areas here are circles given by center and radius, unlike the rectangle used on the
     * tutorial map.
     */
    const val SAFE_ZONE_1_RADIUS = 300f
    /**
     * The workbench lies well inside this zone: its distance to (6645, 7510) is about 327, under
     * the 900 radius.
     */
    const val SAFE_ZONE_2_X = 6_645f
    const val SAFE_ZONE_2_Y = 7_510f
    const val SAFE_ZONE_2_RADIUS = 900f

    /**
     * Example: (6959, 7467) is 50 from the workbench along y, equal to WORKBENCH_RADIUS, so it
     * counts; the same point with another map id returns false.
     */
    fun isAtWorkbench(mapId: String, px: Float, py: Float): Boolean =
        mapId == MAP_ID && hypot(px - WORKBENCH_X, py - WORKBENCH_Y) <= WORKBENCH_RADIUS

    fun isAtStanok(mapId: String, px: Float, py: Float): Boolean =
        mapId == MAP_ID && hypot(px - STANOK_X, py - STANOK_Y) <= STANOK_RADIUS

    /**
     * The synthesizer sits inside SAFE_ZONE_1: its distance to (270, 2230) is about 223, under
     * that zone's 300 radius.
     */
    fun isAtSynthesis(mapId: String, px: Float, py: Float): Boolean =
        mapId == MAP_ID && hypot(px - SYNTH_X, py - SYNTH_Y) <= SYNTH_RADIUS
}
