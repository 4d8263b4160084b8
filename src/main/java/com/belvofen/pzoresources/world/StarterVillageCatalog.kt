/*
 * Collects the fixed layout of map-battle-3 (spawn and arrival points, NPC and guard positions,
 * patrol and bandit points, respawn timings, levels and item ids) together with the few rules
 * computed from them. The PvE rules apply only on MAP_ID and compare only the Y coordinate with
 * MILITARY_LEBEDEV_POST_Y_LINE. Mob level is chosen from Y thresholds, and the Svalka crossing
 * test is a radius check around the guide NPC. Player-facing text is held as LocalizedText and
 * resolved again on each getter call, including when read through the deprecated String
 * properties.
 */
package com.belvofen.pzoresources.world

import com.belvofen.pzoresources.localization.LocalizedText

/**
 * Стартовая деревня (map-battle-3): спавн, NPC, патрули, военный пост у Лебедева и труп Шустрого.
 */
object StarterVillageCatalog {
    private val pveEnterMessageLoc = LocalizedText(
        ru = "Вы в зоне ПВЕ. Атака других сталкеров запрещена",
        en = "PvE zone — attacking other stalkers is forbidden",
    )
    private val pveLeaveMessageLoc = LocalizedText(
        ru = "Вы покинули ПВЕ зону. Теперь можно атаковать других сталкеров",
        en = "You left the PvE zone. You can attack other stalkers now",
    )
    private val safeZoneShootMessageLoc = LocalizedText(
        ru = "Вы в безопасной зоне",
        en = "You're in a safe zone",
    )
    private val shustriyCorpseLabelLoc = LocalizedText(
        ru = "Труп Шустрого",
        en = "Shustriy's body",
    )

    const val MAP_ID = "map-battle-3"

    /** Спавн игрока в деревне. */
    const val SPAWN_X = 939f
    const val SPAWN_Y = 3095f

    /** Точка прибытия со Свалки. */
    const val ARRIVAL_FROM_SVALKA_X = 4923f
    const val ARRIVAL_FROM_SVALKA_Y = 9020f

    /** Проводник у перехода на Свалку. */
    const val PROVODNIK_NPC_X = 4923f
    const val PROVODNIK_NPC_Y = 9075f

    const val LOVKACH_X = 1616f
    const val LOVKACH_Y = 3257f

    const val DOHODYAGA_X = 3364f
    const val DOHODYAGA_Y = 4111f

    const val VOLK_X = 1754f
    const val VOLK_Y = 3221f

    const val TORGNASH_X = 2253f
    const val TORGNASH_Y = 3147f

    const val SEVA_ARMOR = "armor_jacket_6"

    const val ATP_BANDIT_LEVEL = 5
    const val ATP_BANDIT_HP_MULT = 70f / 132f
    const val ATP_BANDIT_DAMAGE_MULT = 0.5f
    const val ATP_PISTOL_WEAPON = "weapon_pistolet_1"
    const val ATP_BANDIT_RESPAWN_SEC = 600f

    val ATP_BANDIT_POINTS = listOf(
        MapPoint(6595f, 4639f),
        MapPoint(6552f, 4550f),
        MapPoint(6044f, 4800f),
        MapPoint(6279f, 5253f),
        MapPoint(6515f, 5310f),
    )

    const val ELITE_PATROL_LEVEL = 8
    val ELITE_PATROL_POINTS = listOf(
        MapPoint(2992f, 1023f),
        MapPoint(2944f, 673f),
        MapPoint(3214f, 535f),
        MapPoint(2996f, 246f),
        MapPoint(3398f, 95f),
        MapPoint(3145f, 1450f),
        MapPoint(2942f, 1472f),
    )
    const val ELITE_PATROL_RESPAWN_MIN_SEC = 180f
    const val ELITE_PATROL_RESPAWN_MAX_SEC = 300f

    /** Военный пост у Лебедева. */
    const val MILITARY_GUARD_1_X = 4685f
    const val MILITARY_GUARD_1_Y = 7041f
    const val MILITARY_GUARD_2_X = 4473f
    const val MILITARY_GUARD_2_Y = 6988f
    const val MILITARY_POST_RESPAWN_MIN_SEC = 180f
    const val MILITARY_POST_RESPAWN_MAX_SEC = 300f
    const val LEBEDEV_X = 4490f
    const val LEBEDEV_Y = 6684f

    /** Граница зоны ПВЕ по Y у поста Лебедева. */
    const val MILITARY_LEBEDEV_POST_Y_LINE = 6800f

    /**
     * Neither isInPveZone nor blocksPlayerVsPlayerDamage reads this X line; both use Y strictly
     * below 6800, so Y = 6800 is already outside the PvE zone. PvP damage is blocked when either
     * side is below the line: an attacker at Y 7000 hitting a target at Y 6700 on MAP_ID is
     * blocked, while on any other map nothing is blocked.
     */
    @Deprecated("Граница перенесена на Y-линию насыпи", ReplaceWith("MILITARY_LEBEDEV_POST_Y_LINE"))
    const val MILITARY_POST_X_LINE = 6888f
    const val MILITARY_M4_WEAPON = "weapon_avtomat_3"
    const val MILITARY_AK_WEAPON = "weapon_ak107"
    const val CORDON_BANDIT_WEAPON = "weapon_pistolet_1"
    const val MILITARY_EXO_ARMOR = "armor_jacket_4"

    /** Пороги Y для выбора уровня мобов. */
    const val MOB_LEVEL_Y_TIER2 = 3223f
    const val MOB_LEVEL_Y_TIER4 = 6519f

    const val POST_GUARD_LEVEL = 8

    /** Угол поворота NPC лицом вниз. */
    const val NPC_FACE_DOWN_DEGREES = 270

    const val RAID_LEADER_X = 5271f
    const val RAID_LEADER_Y = 3318f

    const val SVALKA_GATE_BANDIT_RADIUS = 1600f

    /**
     * These deprecated properties have no backing field, and each read calls the matching
     * function, so old and new callers receive the same resolved text.
     */
    @Deprecated("Use pveEnterMessage()", ReplaceWith("pveEnterMessage()"))
    val PVE_ENTER_MESSAGE: String
        get() = pveEnterMessage()

    @Deprecated("Use pveLeaveMessage()", ReplaceWith("pveLeaveMessage()"))
    val PVE_LEAVE_MESSAGE: String
        get() = pveLeaveMessage()

    data class MapPoint(val x: Float, val y: Float)

    fun pveEnterMessage(): String = pveEnterMessageLoc.resolve()
    fun pveLeaveMessage(): String = pveLeaveMessageLoc.resolve()
    fun safeZoneShootMessage(): String = safeZoneShootMessageLoc.resolve()

    /** Уровень моба по Y: до [MOB_LEVEL_Y_TIER2] — 1–2, дальше — 3–4. */
    fun pickMobLevel(worldY: Float): Int = when {
        // The thresholds are inclusive: Y 3223 gives a level in 1..2, and Y 3224 gives one in
        // 3..4. A Y above MOB_LEVEL_Y_TIER4 falls to the else branch, which uses the same 3..4
        // range, so this function never returns a level above 4.
        worldY <= MOB_LEVEL_Y_TIER2 -> (1..2).random()
        worldY <= MOB_LEVEL_Y_TIER4 -> (3..4).random()
        else -> (3..4).random()
    }

    /** Зона ПВЕ: Y < [MILITARY_LEBEDEV_POST_Y_LINE] на [MAP_ID]. */
    fun isInPveZone(mapId: String, worldY: Float): Boolean =
        mapId == MAP_ID && worldY < MILITARY_LEBEDEV_POST_Y_LINE

    /** PvP-урон блокируется, если атакующий или цель в зоне ПВЕ. */
    fun blocksPlayerVsPlayerDamage(mapId: String, attackerY: Float, targetY: Float): Boolean =
        mapId == MAP_ID && (attackerY < MILITARY_LEBEDEV_POST_Y_LINE || targetY < MILITARY_LEBEDEV_POST_Y_LINE)

    /** Труп Шустрого. */
    const val SHUSTRIY_CORPSE_X = 6067f
    const val SHUSTRIY_CORPSE_Y = 4994f
    const val SHUSTRIY_CORPSE_RADIUS = 130f
    const val SHUSTRIY_CORPSE_OBJ_HALF_W = 23f
    const val SHUSTRIY_CORPSE_OBJ_HALF_H = 24f

    /**
     * The stored corpse point is shifted by the half width and half height to get the object's
     * center: 6067 + 23 = 6090 and 4994 + 24 = 5018.
     */
    fun shustriyCorpseCenterX(): Float = SHUSTRIY_CORPSE_X + SHUSTRIY_CORPSE_OBJ_HALF_W
    fun shustriyCorpseCenterY(): Float = SHUSTRIY_CORPSE_Y + SHUSTRIY_CORPSE_OBJ_HALF_H

    @Deprecated("Use shustriyCorpseLabel()", ReplaceWith("shustriyCorpseLabel()"))
    val SHUSTRIY_CORPSE_LABEL: String
        get() = shustriyCorpseLabel()

    fun shustriyCorpseLabel(): String = shustriyCorpseLabelLoc.resolve()

    fun isNearSvalkaCrossing(worldX: Float, worldY: Float): Boolean {
        val dx = worldX - PROVODNIK_NPC_X
        val dy = worldY - PROVODNIK_NPC_Y
        // Comparing squared distances avoids a square root. The boundary is inclusive, so a point
        // exactly 1600 from the guide at (4923, 9075) counts as near. The literal 1600 equals
        // SVALKA_GATE_BANDIT_RADIUS but is not read from it, so changing that constant does not
        // change this test.
        return dx * dx + dy * dy <= 1600f * 1600f
    }
}
