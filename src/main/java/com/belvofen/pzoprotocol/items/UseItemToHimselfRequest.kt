/*
 * Read-only view holding only the id of the item to use.
 */
package com.belvofen.pzoprotocol.items

interface UseItemToHimselfRequest {
    val itemId: Int
}
