package com.belvofen.pzocore.screens

import com.belvofen.pzocore.entities.Hero
import kotlin.math.sqrt

/**
 * Размеры вьюпорта в мировых единицах до [fitWorldViewport].
 * Снайперское оружие и навык зоркости расширяют обзор.
 */
object GameCameraView {
    /** Базовый размер вьюпорта в мире. */
    const val DEFAULT_WORLD_W = 1375f
    const val DEFAULT_WORLD_H = 875f

    /** Множитель обзора при навыке зоркости. */
    private const val FAR_SIGHT_MULT = 1.1f
    private const val SKILL_ZORKOST = 27

    /** Лоджия арены: граница по Y и смещение взгляда. */
    const val ARENA_LOGGIA_MAX_Y = 140f
    const val ARENA_LOGGIA_LOOK_OFFSET_Y = 340f

    /**
     * The loggia exists only on the arena map, where it covers y below 140.
     */
    fun isArenaLoggiaY(mapId: String?, y: Float): Boolean =
        mapId == "arena" && y < ARENA_LOGGIA_MAX_Y

    /** Масштаб вьюпорта для отдельных карт. */
    fun mapViewportScale(mapId: String?): Float = when (mapId) {
        "arena" -> 0.85f
        "angar" -> 0.6f
        "bar" -> 0.8f
        else -> 1f
    }

    /** Масштаб обзора для снайперского оружия. */
    private fun sniperViewScale(typeItem: String): Float = when {
        typeItem.startsWith("weapon_mosinka") -> 1.2f
        typeItem == "weapon_vss" || typeItem == "weapon_m110" -> 1.1f
        typeItem == "weapon_svd" || typeItem == "weapon_svd_mumia" -> 1.15f
        typeItem == "weapon_svu_mumia" || typeItem == "weapon_svu" -> 1.1f
        typeItem == "weapon_svt" -> 1.05f
        typeItem == "weapon_mk14" || typeItem == "weapon_mk14_mod" -> 1.1f
        typeItem == "weapon_m700" || typeItem == "weapon_sv98" || typeItem == "weapon_steyr_scout" -> 1.2f
        typeItem == "weapon_tkpd" -> 1.1f
        else -> 1f
    }

    private fun isSniperWeaponId(id: String): Boolean =
        when {
            id == "weapon_svd" || id == "weapon_svd_mumia" -> true
            id.startsWith("weapon_mosinka") -> true
            id == "weapon_vss" -> true
            id == "weapon_svu_mumia" || id == "weapon_svu" -> true
            id == "weapon_m110" -> true
            id == "weapon_svt" -> true
            id.startsWith("weapon_mk14") -> true
            id == "weapon_m700" || id == "weapon_sv98" || id == "weapon_steyr_scout" -> true
            id == "weapon_tkpd" -> true
            else -> false
        }

    /**
     * Прирост масштаба обзора от снайперского оружия.
     * null — не снайперка или нет данных.
     */
    fun sniperViewportExtraScale(typeItem: String?): Float? {
        if (typeItem == null) return null
        if (!isSniperWeaponId(typeItem)) return null
        // The extra scale is the multiplier minus one, so weapon_svd gives 0.15. A multiplier of 1
        // yields null instead of 0.
        return (sniperViewScale(typeItem) - 1f).takeIf { it > 0f }
    }

    fun viewportWorldWidthHeight(hero: Hero): Pair<Float, Float> {
        // Far sight is skill id 27 and widens both sides by 10%.
        val far = if (hero.skills.contains(SKILL_ZORKOST)) FAR_SIGHT_MULT else 1f
        val typeId = hero.inventory.activeGun?.template?.typeItem
        // Only ids on the sniper list get a multiplier. Any other gun, or no active gun, keeps 1.
        val sniper = if (typeId != null && isSniperWeaponId(typeId)) sniperViewScale(typeId) else 1f
        // Both multipliers apply to each side. With far sight and a weapon_mosinka, 1375x875
        // becomes 1815x1155.
        val w = DEFAULT_WORLD_W * sniper * far
        val h = DEFAULT_WORLD_H * sniper * far
        return w to h
    }

    /** Подгоняет размеры под соотношение сторон экрана, сохраняя площадь refW * refH. */
    fun fitWorldViewport(refW: Float, refH: Float, screenW: Float, screenH: Float): Pair<Float, Float> {
        // Clamping to 1 keeps a zero-sized screen from dividing by zero.
        val sw = screenW.coerceAtLeast(1f)
        val sh = screenH.coerceAtLeast(1f)
        val worldAspect = sw / sh
        // Height is sqrt(area / aspect), so width times height equals refW * refH. For 1375x875 on
        // a 1920x1080 screen, the area is 1203125 and the aspect is 1.778, giving about
        // 1462.5x822.7.
        val k = sqrt((refW * refH) / worldAspect)
        return (worldAspect * k) to k
    }
}
