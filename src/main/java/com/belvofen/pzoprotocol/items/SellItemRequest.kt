/*
 * Describes selling the item itemId to the trader traderId.
 */
package com.belvofen.pzoprotocol.items

interface SellItemRequest {
    val traderId: Int
    val itemId: Int
}
