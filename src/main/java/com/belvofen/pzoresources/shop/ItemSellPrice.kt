package com.belvofen.pzoresources.shop

import com.belvofen.pzoresources.gear.ArmorExchangeCatalog
import com.belvofen.pzoresources.gear.WeaponExchangeCatalog

/**
 * Price paid to the player for selling an item. Ammo scales with the sold units. MZA items sell for **half** catalog
 * price at full charge, scaled linearly by the remaining mzaCharge.
 */
object ItemSellPrice {
    const val MZA_MAX_CHARGE: Int = 100
    /**
     * MZA item types; [payoutBeforePerks] scales their payout by mzaCharge.
     */
    private val MZA_TYPES: Set<String> = setOf("device_mza", "device_mza_1", "device_mza_donat")

    fun isMzaType(typeItem: String): Boolean = typeItem in MZA_TYPES

    /** Full charge (100%) sells for this many units (rounded down). */
    fun fullMzaSellAtMaxCharge(templatePrice: Int): Int =
        templatePrice.div(2)

    /** Payout before perk multipliers (after charge scaling for MZA). */
    fun payoutBeforePerks(
        typeItem: String,
        templatePrice: Int,
        stackCount: Int,
        mzaCharge: Int,
        packSize: Int = 1,
    ): Int =
        when {
            // Exchange-catalog payouts come first and override template price and charge; the
            // stack count is raised to at least 1.
            WeaponExchangeCatalog.npcSellPayoutFromCraftMoney(typeItem) != null ->
                (WeaponExchangeCatalog.npcSellPayoutFromCraftMoney(typeItem)!! *
                    stackCount.coerceAtLeast(1))
            ArmorExchangeCatalog.npcSellPayoutFromCraftMoney(typeItem) != null ->
                (ArmorExchangeCatalog.npcSellPayoutFromCraftMoney(typeItem)!! *
                    stackCount.coerceAtLeast(1))
            // Example: template 1000 gives a full payout of 500, and a charge of 37 pays
            // 500*37/100 = 185 (integer division rounds down).
            isMzaType(typeItem) -> {
                val full = fullMzaSellAtMaxCharge(templatePrice)
                // A template price under 2 halves to 0, so the item pays nothing at any charge.
                if (full <= 0) {
                    0
                } else {
                    full * mzaCharge.coerceIn(0, MZA_MAX_CHARGE) / MZA_MAX_CHARGE
                }
            }
            // Example: template 300 for a pack of 30, selling 10 units, pays rint(300*10/60) = 50.
            typeItem.startsWith("item_ammo") -> {
                val pack = packSize.coerceAtLeast(1)
                val units = stackCount.coerceAtLeast(0)
                // Selling zero or negative units, or an item with a non-positive price, pays 0.
                if (units <= 0 || templatePrice <= 0) {
                    0
                } else {
                    // katalog `price` = pełne pudełko; wypłata za `units` to ~połowa proporcjonalnie
                    Math.rint(templatePrice.toDouble() * units / (pack * 2)).toInt()
                }
            }
            else -> {
                // pozostałe przedmioty: wypłata = połowa ceny katalogowej za SZTUKĘ, NIE za cały stos
                val halfPrice = Math.rint(templatePrice / 2.0).toInt()
                // Example: template 101 halves to rint(50.5) = 50 (round-half-even), so a stack of
                // 3 pays 150.
                halfPrice * stackCount.coerceAtLeast(1)
            }
        }
}
