/*
 * Read-only view of a drop request that carries a single item id.
 */
package com.belvofen.pzoprotocol.items

interface DropItemRequest {
    val itemId: Int

}
