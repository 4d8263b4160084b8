/*
 * Request to dismantle a junk item, identified only by its item id.
 */
package com.belvofen.pzoprotocol.items

interface JunkDismantleRequest {
    val itemId: Int
}
