/*
 * Plain armor exchange outcomes: SUCCESS plus seven other cases.
 */
package com.belvofen.pzoprotocol.items

enum class BuyArmorExchangeResponse {
	SUCCESS,
	NO_LEVEL,
	NO_MONEY,
	NO_REPA,
	NO_RESOURCES,
	NO_PREV_ARMOR,
	NO_SPACE,
	INVALID
}
