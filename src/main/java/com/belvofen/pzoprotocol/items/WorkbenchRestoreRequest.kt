/*
 * Read-only view holding the id of the item to restore.
 */
package com.belvofen.pzoprotocol.items

interface WorkbenchRestoreRequest {
    val itemId: Int
}
