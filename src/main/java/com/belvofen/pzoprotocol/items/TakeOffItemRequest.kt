/*
 * Describes a take-off request for the item whose id is itemId.
 */
package com.belvofen.pzoprotocol.items

interface TakeOffItemRequest {
    val itemId: Int
}
