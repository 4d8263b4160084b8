/*
 * Maps three shop weapon ids to their effect constants and shop card hints, and computes the
 * effective delay between shots. The delay starts from the base rate, gets the pistol and
 * this-weapon adjustments, then goes through SmgCombat.scaleFireRateSec.
 */
package com.belvofen.pzoresources.items

/** Особые эффекты и описания для уникальных стволов магазина. */
object LimitedWeaponEffects {
    const val MOSINKA_VICTORY = "weapon_mosinka9may"
    const val SVU_MUMIA = "weapon_svu_mumia"
    const val MK48 = "weapon_mk48"

    const val MOSINKA_MAG_REFILL_CHANCE = 0.01f
    const val SVU_FIRE_RATE_MULT = 1.1f
    const val SVU_DOUBLE_DAMAGE_CHANCE = 0.02f
    const val MK48_RESERVE_PULL_CHANCE = 0.05f

    fun isSvuMumia(typeItem: String): Boolean = typeItem == SVU_MUMIA

    fun isMosinkaVictory(typeItem: String): Boolean = typeItem == MOSINKA_VICTORY

    /**
     * Also matches "weapon_mk48_artery", which donateShopCardHint does not list, so that variant
     * gets no hint.
     */
    fun isMk48(typeItem: String): Boolean =
        typeItem == MK48 || typeItem == "weapon_mk48_artery"

    fun donateShopCardHint(typeItem: String): String? = when (typeItem) {
        MOSINKA_VICTORY -> "Особый бонус: обойма без перезарядки"
        SVU_MUMIA -> "Особый бонус: редкий удар вдвойне"
        MK48 -> "Особый бонус: шанс патрона из запаса"
        else -> null
    }

    /** Время между выстрелами в секундах (меньше = быстрее). */
    fun effectiveFireRateSec(typeItem: String, baseFireRate: Float, gunType: String): Float {
        // The 0.01 s floor keeps a zero or negative base from giving a zero delay.
        var rate = baseFireRate.coerceAtLeast(0.01f)
        if (gunType == "pistol") rate = (rate / 1.5f).coerceAtLeast(0.01f)
        // A delay above 1x means slower fire: 0.2 s becomes 0.22 s.
        if (isSvuMumia(typeItem)) rate *= SVU_FIRE_RATE_MULT
        return SmgCombat.scaleFireRateSec(rate, typeItem).coerceAtLeast(0.01f)
    }
}
