/*
 * Lists the Halloween trader offers, each tying a quest id to a token cost and a granted item id,
 * with a count that defaults to one; it also holds the night armor and damage bonus percentages.
 */
package com.belvofen.pzoresources.shop

object HalloweenShopCatalog {
    const val NPC_TYPE: String = "halloween_trader"
    const val TOKEN: String = "item_halloween_token"
    const val REAPER_SUIT: String = "armor_halloween_skeleton"

    const val NIGHT_BULLET_ARMOR_BONUS_PERCENT: Int = 15
    const val NIGHT_DAMAGE_BONUS_PERCENT: Int = 10

    data class Offer(val questId: Int, val cost: Int, val itemId: String, val count: Int = 1)

    /**
     * The quest ids are listed out of order, so lookups must match on questId rather than on list
     * position; the gloves offer costs zero tokens.
     */
    val OFFERS: List<Offer> = listOf(
        Offer(805, 2700, "item_skin_ak107_hexagon_tykva"),
        Offer(806, 1300, "item_skin_vityaz_krov"),
        Offer(807, 1300, "item_skin_rpd_plyushch"),
        Offer(808, 1000, "item_skin_val_prah"),
        Offer(804, 2700, REAPER_SUIT),
        Offer(816, 0, "item_halloween_gloves"),
        Offer(809, 50, "item_detail_a1"),
        Offer(810, 50, "item_detail_a2"),
        Offer(811, 50, "item_detail_a3"),
        Offer(812, 50, "item_detail_107"),
        Offer(813, 50, "item_detail_vss"),
        Offer(814, 50, "item_detail_p1"),
        Offer(815, 50, "item_detail_p4"),
        Offer(800, 10, "item_medicine_chest_2"),
        Offer(801, 30, "item_medicine_chest_3"),
    )
}
