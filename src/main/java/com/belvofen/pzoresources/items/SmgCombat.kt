/*
 * Scales three SMG ids, matched exactly with no "_mod" stripping. Their damage is multiplied by
 * 0.85.
 */
package com.belvofen.pzoresources.items

object SmgCombat {
    const val DAMAGE_MULT = 0.85f
    /**
     * This is the inverse of the damage factor, about 1.176, so a 0.2 s delay becomes about 0.235
     * s.
     */
    const val FIRE_RATE_SEC_MULT = 1f / DAMAGE_MULT
    const val RANGE_DELTA = -80

    fun isSmg(typeItem: String): Boolean = when (typeItem) {
        "weapon_vityaz", "weapon_sr3m", "weapon_scorpion" -> true
        else -> false
    }

    fun scaleDamage(damage: Float, typeItem: String): Float =
        if (isSmg(typeItem)) damage * DAMAGE_MULT else damage

    fun scaleFireRateSec(fireRateSec: Float, typeItem: String): Float =
        if (isSmg(typeItem)) fireRateSec * FIRE_RATE_SEC_MULT else fireRateSec
}
