/*
 * Read-only view with one int field named reserved.
 */
package com.belvofen.pzoprotocol.items

interface VssBlueprintCraftRequest {
    val reserved: Int
}
