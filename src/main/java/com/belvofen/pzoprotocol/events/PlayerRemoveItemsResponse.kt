/*
 * Declares a read-only contract exposing a List of Int items.
 */
package com.belvofen.pzoprotocol.events

interface PlayerRemoveItemsResponse {
	val items: List<Int>
}
