package com.belvofen.pzoresources.combat

/**
 * Штраф при стрельбе в движении: снижены скорость и точность.
 * Множители скорости: x0.7 пистолет, x0.5 автомат/пулемёт, x0.35 снайперская винтовка.
 * Множители точности: пистолет x0.765, автомат x0.585, снайпер x0.54.
 */
object MovingFireDebuff {

    fun isSniperTypeItem(typeItem: String): Boolean = when {
        typeItem == "weapon_svd" -> true
        typeItem == "weapon_svd_mumia" -> true
        typeItem == "weapon_svu_mumia" -> true
        typeItem == "weapon_svu" -> true
        typeItem == "weapon_vss" -> true
        // Prefix match, so every "weapon_mosinka…" variant counts as a sniper.
        typeItem.startsWith("weapon_mosinka") -> true
        typeItem == "weapon_sv98" -> true
        else -> false
    }

    /** Множитель скорости при беге и стрельбе. */
    fun speedMultiplier(typeItem: String, gunType: String): Float = when {
        // The pistol check comes first, so a pistol-type gun with a sniper item still gets 0.7.
        gunType == "pistol" -> 0.7f
        isSniperTypeItem(typeItem) -> 0.35f
        else -> 0.5f
    }

    /**
     * Uses the same precedence as speedMultiplier: pistol, then sniper, otherwise automatic.
     */
    fun accuracyMultiplier(typeItem: String, gunType: String): Float = when {
        gunType == "pistol" -> 0.765f
        isSniperTypeItem(typeItem) -> 0.54f
        else -> 0.585f
    }
}
