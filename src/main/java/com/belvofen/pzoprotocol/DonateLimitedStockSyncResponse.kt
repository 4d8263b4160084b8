/*
 * Declares one read-only remaining count for a stock update.
 */
package com.belvofen.pzoprotocol

interface DonateLimitedStockSyncResponse {
    val remaining: Int
}
