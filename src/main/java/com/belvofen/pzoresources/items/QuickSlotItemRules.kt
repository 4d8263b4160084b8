/*
 * Decides whether an item may go into a fast slot. Weapons, armor, artifacts, boots and gloves are
 * rejected, and then the template must be marked fastuse and must not be junk or a craft part.
 */
package com.belvofen.pzoresources.items

object QuickSlotItemRules {
    fun isJunkOrCraftPart(typeItem: String): Boolean =
        typeItem.startsWith("item_detail_") ||
            typeItem in JunkDismantleCatalog.allInputTypes ||
            typeItem == "item_metall" ||
            typeItem == "item_rezina" ||
            typeItem == "item_truba" ||
            typeItem == "item_truba_1"

    fun canWearInFastSlot(item: Impl): Boolean {
        if (item is Impl.Weapon || item is Impl.Armor ||
            item is Impl.Artifact || item is Impl.Boots
        ) {
            return false
        }
        if (item is Impl.Item && item.template.equipSlot == "gloves") {
            return false
        }
        if (!item.template.fastuse) return false
        if (isJunkOrCraftPart(item.template.typeItem)) return false
        return true
    }
}
