/*
 * Plain bonfire cooking outcomes; BonfireCookResponseBin holds the same constants with codes.
 */
package com.belvofen.pzoprotocol.items

enum class BonfireCookResponse {
	SUCCESS,
	FAIL
}
