/*
 * Weapon ammo update: bullet count, durability bounds and the loaded ammo type.
 */
package com.belvofen.pzoprotocol.items

interface RefreshBulletsResponse {
    val bullets: Int
    val dur: Int
    val durMax: Int
    val loadedAmmoType: String
}
