/*
 * Getter pair for bonfire id and recipe, the values BonfireCookRequestBin encodes.
 */
package com.belvofen.pzoprotocol.items

interface BonfireCookRequest {
	fun getBonfireId(): Int
	fun getRecipe(): Int
}
