/*
 * Gives the movement-speed multiplier for a held item: 0.9 for shotguns and the listed machine
 * guns, and 1 for anything else or when nothing is held.
 */
package com.belvofen.pzoresources.combat

import com.belvofen.pzoresources.items.ShotgunCombat

/** Дробовики и пулемёты: −10% скорости движения. */
object HeavyWeaponSpeed {
    const val SPEED_MULT: Float = 0.90f

    fun isMachineGun(typeItem: String): Boolean {
        // Stripping "_mod" lets a variant such as "weapon_m60_mod" match its base name.
        val base = typeItem.removeSuffix("_mod")
        return base == "weapon_rpk74" ||
            base == "weapon_rpd" ||
            base == "weapon_rpd_plain" ||
            base == "weapon_m60" ||
            base == "weapon_mg36"
    }

    fun speedMultiplier(typeItem: String?): Float {
        if (typeItem == null) return 1f
        return if (ShotgunCombat.isShotgun(typeItem) || isMachineGun(typeItem)) {
            SPEED_MULT
        } else {
            1f
        }
    }
}
