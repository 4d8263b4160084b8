/*
 * Describes splitting splitCount units off the item with id itemId.
 */
package com.belvofen.pzoprotocol.items

interface SplitItemRequest {
    val itemId: Int
    val splitCount: Int
}
