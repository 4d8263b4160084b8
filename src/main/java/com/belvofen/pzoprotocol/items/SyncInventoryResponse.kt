/*
 * Carries a whole Inventory, the single field of an inventory sync.
 */
package com.belvofen.pzoprotocol.items

interface SyncInventoryResponse {
    val inventory: Inventory
}
