/*
 * Read-only view pairing a weapon id with a target item type string.
 */
package com.belvofen.pzoprotocol.items

interface WeaponModifyRequest {
    val preWeaponId: Int
    val targetTypeItem: String
}
