/*
 * Read-only view of one inventory item, with the fields ItemBin serializes.
 */
package com.belvofen.pzoprotocol.items

interface Item {
    val id: Int
    val type: String
    val count: Int
    val bullets: Int
    val dur: Int
    val durMax: Int
    val loadedAmmoType: String
    val weaponSkin: String
}
