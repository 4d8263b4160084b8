package com.belvofen.pzoresources.shop

/**
 * Barman NPC — extra offers and pricing rules.
 */
object BarmanShop {
    /** npcType for the barman trader. */
    const val NPC_TYPE: String = "barman"

    /** Minimum stalker level to buy the barman-specific premium gear. */
    const val PREMIUM_MIN_LEVEL: Int = 70

    /**
     * Fixed prices regardless of the template price.
     */
    private val FIXED_PRICE: Map<String, Int> = mapOf(
        "item_medicine_chest_3" to 5000,
        "item_suhpai" to 5000,
        "armor_jacket_p" to 5_500_000,
        "weapon_tkpd" to 2_800_000,
    )

    /**
     * Level gate per item for barman purchases; items absent here have no barman gate and minLevel
     * returns 0 for them.
     */
    private val MIN_LEVEL: Map<String, Int> = mapOf(
        "armor_jacket_p" to PREMIUM_MIN_LEVEL,
        "weapon_tkpd" to PREMIUM_MIN_LEVEL,
    )

    /** If non-null, use this instead of the template price for [typeItem] from the barman. */
    fun fixedPrice(npcType: String?, typeItem: String): Int? =
        if (npcType == NPC_TYPE) FIXED_PRICE[typeItem] else null

    /** Minimum level required to **buy** [typeItem] from the barman (0 = no general barman level gate here). */
    fun minLevel(npcType: String?, typeItem: String): Int =
        if (npcType == NPC_TYPE) (MIN_LEVEL[typeItem] ?: 0) else 0
}
