/*
 * Armor durability update for one item: current and maximum durability plus the item id.
 */
package com.belvofen.pzoprotocol.items

interface RefreshArmorDurResponse {
    val dur: Int
    val durMax: Int
    val itemId: Int
}
