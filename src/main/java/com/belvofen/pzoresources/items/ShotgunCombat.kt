/*
 * Identifies shotgun ids and gives their damage figures: a fixed hit-point value against players
 * at close range, and multipliers for damage against mutants. Every lookup strips a trailing
 * "_mod" first, so a modified variant shares its base weapon's values, e.g. "weapon_spas_mod" gets
 * 294 hit points.
 */
package com.belvofen.pzoresources.items

object ShotgunCombat {
    const val CLOSE_RANGE_PX = 80f
    const val MOB_DAMAGE_BONUS = 15f

    /**
     * Nine base ids. closeRangeMutantDamageMult uses this list to return 1.42. The other lookups
     * repeat the ids with their own values, and an unlisted id yields null for the player value or
     * 1 for the mutant multipliers.
     */
    fun isShotgun(typeItem: String): Boolean = when (typeItem.removeSuffix("_mod")) {
        "weapon_mossberg500a", "weapon_usas12", "weapon_jackhammer", "weapon_spas",
        "weapon_protecta", "weapon_obrez", "weapon_saiga", "weapon_benelli", "weapon_toz",
        -> true
        else -> false
    }

    /** Урон по игроку в упор */
    fun closeRangePlayerHpDamage(typeItem: String): Float? =
        when (typeItem.removeSuffix("_mod")) {
            "weapon_obrez" -> 231f
            "weapon_saiga" -> 200f
            "weapon_benelli" -> 430f
            "weapon_toz" -> 420f
            "weapon_usas12" -> 200f
            "weapon_jackhammer" -> 200f
            "weapon_spas" -> 294f
            "weapon_protecta" -> 294f
            "weapon_mossberg500a" -> 240f
            else -> null
        }

    /** Множитель урона по мутантам в упор */
    fun closeRangeMutantDamageMult(typeItem: String): Float =
        if (isShotgun(typeItem)) 1.42f else 1f

    /** Множитель урона по мутантам (все дробовики) */
    fun mutantDamageMult(typeItem: String): Float = when (typeItem.removeSuffix("_mod")) {
        "weapon_obrez" -> 3.8f
        "weapon_toz" -> 4.0f
        "weapon_usas12", "weapon_jackhammer", "weapon_saiga" -> 3f
        "weapon_spas", "weapon_protecta" -> 3.05f
        "weapon_benelli", "weapon_mossberg500a" -> 3.2f
        else -> 1f
    }
}
