package com.belvofen.pzoresources.shop

object ShopTradeMath {
    /** Default batch cap for non-ammo items with a pack size. */
    const val MAX_DEFAULT_BATCH: Int = 20

    /** Absolute cap for any multi-unit purchase (ammo, batteries, etc.). */
    const val ABS_MAX_PURCHASE_UNITS: Int = 2000

    /** Batteries — batch cap at special traders. */
    const val BATTERY_BATCH_SPECIAL: Int = 100

    fun isAmmoType(typeItem: String): Boolean = typeItem.startsWith("item_ammo")

    fun isMedkitType(typeItem: String): Boolean =
        typeItem == "item_medicine_chest"
            || typeItem == "item_medicine_chest_2"
            || typeItem == "item_medicine_chest_3"

    /** Raw food / low-tier heals that may be bought in bulk (qty). */
    fun isFoodType(typeItem: String): Boolean =
        typeItem == "item_baton" || typeItem == "item_conserve" || typeItem == "item_flask"

    /**
     * Medicine: raw materials (bandage, injection, health/rad items) + pills and injectors.
     * Excludes donate injectors.
     */
    fun isMedicineConsumable(typeItem: String): Boolean {
        // Base medicine items are allowed in bulk without any prefix check.
        if (typeItem == "item_bint" || typeItem == "item_injection" || typeItem == "item_health_injection"
            || typeItem == "item_rad_injection") {
            return true
        }
        // Injectors whose id contains "donate" are excluded from bulk buying.
        if (typeItem.startsWith("item_pills") || (typeItem.startsWith("item_injector") && !typeItem.contains("donate"))) {
            return true
        }
        return false
    }

    /**
     * Items that allow choosing purchase quantity.
     * Includes batteries, ammo, medkits, medicine and bulk food.
     */
    fun isQuantityPurchaseAllowed(typeItem: String): Boolean {
        return typeItem == "item_battery"
            || isAmmoType(typeItem)
            || isMedkitType(typeItem)
            || isFoodType(typeItem)
            || isMedicineConsumable(typeItem)
    }

    /**
     * Default unit count for "buy one" when pack/qty allows.
     * Ammo uses full pack size. Batteries are capped higher at special traders; everything else at [MAX_DEFAULT_BATCH].
     */
    fun defaultBatchCount(typeItem: String, packSize: Int, traderNpcType: String?): Int {
        // A pack size of 0, 1 or negative always buys a single unit.
        if (packSize <= 1) {
            return 1
        }
        if (isAmmoType(typeItem)) {
            return packSize
        }
        if (typeItem == "item_battery") {
            // These trader types raise the battery batch cap to BATTERY_BATCH_SPECIAL.
            val special = traderNpcType == "nightmare" || traderNpcType == "barman" || traderNpcType == "fort_trader" || traderNpcType == "factory_trader"
            return minOf(packSize, if (special) BATTERY_BATCH_SPECIAL else MAX_DEFAULT_BATCH)
        }
        return minOf(packSize, MAX_DEFAULT_BATCH)
    }

    /**
     * Total **coin** cost to buy [unitCount] of [typeItem].
     */
    fun buyTotal(templatePrice: Int, typeItem: String, packSize: Int, unitCount: Int): Long {
        if (unitCount <= 0) {
            return 0L
        }
        // Ammo is priced per pack. Example: price 100 for a pack of 30, buying 7 units costs
        // ceil(23.33) = 24, never below 1.
        if (isAmmoType(typeItem)) {
            val pack = packSize.coerceAtLeast(1)
            if (templatePrice <= 0) {
                return 0L
            }
            return Math.ceil(templatePrice.toDouble() * unitCount / pack).toLong().coerceAtLeast(1L)
        }
        // Other items cost the template price per unit; the Long result avoids Int overflow.
        return templatePrice.toLong() * unitCount
    }

    /**
     * Upper bound for the quantity picker for a NPC purchase.
     */
    fun maxQuantityForPicker(typeItem: String, packSize: Int): Int =
        if (!isQuantityPurchaseAllowed(typeItem)) {
            // Items without quantity choice cap at their default batch; null trader means no
            // special battery cap.
            defaultBatchCount(typeItem, packSize, null)
        } else {
            ABS_MAX_PURCHASE_UNITS
        }

    /**
     * The result is always at least 1, so a zero or negative request becomes a single unit.
     */
    fun clampRequestedQuantity(typeItem: String, packSize: Int, requested: Int): Int =
        requested.coerceIn(1, maxQuantityForPicker(typeItem, packSize))
}
