/*
 * Maps retired item type ids onto current ones after trimming. Unmapped ids come back trimmed but
 * otherwise unchanged, and " weapon_pistolet_3 " becomes weapon_pistolet_1.
 */
package com.belvofen.pzoresources.items

/**
 * Замена устаревших идентификаторов типов предметов на актуальные.
 */
object LegacyItemTypeMigration {
    fun migrateItemTypeId(typeItem: String): String {
        val t = typeItem.trim()
        return when (t) {
            "weapon_pistolet_2",
            "weapon_pistolet_3",
            -> "weapon_pistolet_1"
            "weapon_pistolet_2_mod",
            "weapon_pistolet_3_mod",
            -> "weapon_pistolet_1_mod"
            "item_detail_p2", "item_detail_p3" -> "item_detail_p1"
            else -> t
        }
    }
}
