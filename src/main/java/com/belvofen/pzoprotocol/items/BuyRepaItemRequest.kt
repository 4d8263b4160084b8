/*
 * Getter trio for trader id, item type and quantity, the same getters as BuyItemRequest.
 */
package com.belvofen.pzoprotocol.items

interface BuyRepaItemRequest {
	fun getTraderId(): Int
	fun getItemType(): String
	fun getQuantity(): Int
}
