/*
 * Read-only view of a request that names one item by its integer id.
 */
package com.belvofen.pzoprotocol.items

interface DestroyItemRequest {
    val itemId: Int

}
