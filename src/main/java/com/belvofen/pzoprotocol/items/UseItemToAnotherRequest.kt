/*
 * Read-only fields naming a target player and the item to use.
 */
package com.belvofen.pzoprotocol.items

interface UseItemToAnotherRequest {
    val playerId: Int
    val itemId: Int
}
