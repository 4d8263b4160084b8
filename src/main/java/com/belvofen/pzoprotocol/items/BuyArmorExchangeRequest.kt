/*
 * Getter pair for trader id and item type string, as BuyArmorExchangeRequestBin encodes them.
 */
package com.belvofen.pzoprotocol.items

interface BuyArmorExchangeRequest {
	fun getTraderId(): Int
	fun getItemType(): String
}
