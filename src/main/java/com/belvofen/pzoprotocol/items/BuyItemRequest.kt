/*
 * Getter trio for trader id, item type and quantity of a purchase.
 */
package com.belvofen.pzoprotocol.items

interface BuyItemRequest {
	fun getTraderId(): Int
	fun getItemType(): String
	fun getQuantity(): Int
}
