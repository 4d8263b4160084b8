package com.belvofen.pzoresources.items

import com.belvofen.pzoresources.gear.ArmorExchangeCatalog
import com.belvofen.pzoresources.gear.WeaponExchangeCatalog

/**
 * Можно ли продать или передать предмет: привязанные — нет; снаряга и крафтовые
 * предметы обмена — да, даже если не [dropable].
 */
object GearTrade {

    /**
     * Binding overrides everything: a bound item is never tradable, even if dropable or listed
     * below.
     */
    fun canTradeOrSell(typeItem: String, dropable: Boolean, bound: Boolean): Boolean {
        if (bound) return false
        if (dropable) return true
        if (isArmorPiece(typeItem)) return true
        if (ArmorExchangeCatalog.CRAFT_TYPE_ITEMS.contains(typeItem)) return true
        if (WeaponExchangeCatalog.CRAFT_TYPE_ITEMS.contains(typeItem)) return true
        // This single weapon is tradable without being dropable or in a catalog.
        if (typeItem == "weapon_rpd") return true
        return false
    }

    /**
     * Gloves count as armor pieces, so they are tradable regardless of dropable.
     */
    fun isArmorPiece(typeItem: String): Boolean =
        typeItem.startsWith("armor_") || typeItem.startsWith("item_gloves_")
}
