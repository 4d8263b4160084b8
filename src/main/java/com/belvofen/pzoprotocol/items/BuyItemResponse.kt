/*
 * Plain purchase outcomes: success, no money, no space or invalid.
 */
package com.belvofen.pzoprotocol.items

enum class BuyItemResponse {
	SUCCESS,
	NO_MONEY,
	NO_SPACE,
	INVALID
}
