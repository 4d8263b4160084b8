/*
 * Lists the items sold for the TOKEN item, each at a fixed token price, and builds a lookup from
 * item id to price once from that list.
 */
package com.belvofen.pzoresources.shop

object BarmanTokenShop {
    const val TOKEN: String = "item_pzo_token"

    data class Offer(val itemId: String, val price: Int)

    val offers: List<Offer> = listOf(
        Offer("item_gloves_thermo", 1500),
        Offer("armor_mask_him2", 1500),
        Offer("armor_boots_him2", 1500),
        Offer("item_skin_mp7_artery", 800),
        Offer("item_skin_scar_artery", 800),
        Offer("item_skin_mk48_artery", 800),
        Offer("item_container_art_3", 2500),
    )

    /**
     * If an itemId appeared twice, associate would keep the last listed price.
     */
    private val priceByItem: Map<String, Int> = offers.associate { it.itemId to it.price }

    /**
     * Returns null for any item not in offers.
     */
    fun priceOf(typeItem: String): Int? = priceByItem[typeItem]
}
