/*
 * Adjusts a weapon's base range by type. Types that SmgCombat.isSmg accepts lose 80, "weapon_vss"
 * gains VSS_RANGE_BONUS, and no result falls below 50, so an SMG with base 100 ends at 50.
 */
package com.belvofen.pzoresources.items

/** Эффективная дальность стрельбы с учётом типа оружия. */
object WeaponRangeBalance {
    const val VSS_RANGE_BONUS = 50

    fun effectiveDalnostrel(typeItem: String, baseDalnostrel: Int): Int {
        var d = baseDalnostrel
        if (SmgCombat.isSmg(typeItem)) d -= 80
        if (typeItem == "weapon_vss") d += VSS_RANGE_BONUS
        return d.coerceAtLeast(50)
    }
}
