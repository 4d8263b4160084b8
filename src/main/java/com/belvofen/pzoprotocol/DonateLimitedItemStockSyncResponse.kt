/*
 * Declares the item code and remaining count of a limited-stock update.
 */
package com.belvofen.pzoprotocol

interface DonateLimitedItemStockSyncResponse {
    val itemCode: String
    val remaining: Int
}
