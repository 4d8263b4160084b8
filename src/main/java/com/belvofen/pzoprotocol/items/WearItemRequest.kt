/*
 * Read-only view holding only the id of the item to wear.
 */
package com.belvofen.pzoprotocol.items

interface WearItemRequest {
    val itemId: Int
}
