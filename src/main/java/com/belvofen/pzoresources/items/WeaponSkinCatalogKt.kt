/*
 * Copies bullets, durability, loaded ammo type and skin from one weapon instance onto another.
 */
@file:JvmName("WeaponSkinCatalogKt")

package com.belvofen.pzoresources.items

fun Impl.Weapon.copyRuntimeStateFrom(source: Impl.Weapon) {
    bullets = source.bullets
    dur = source.dur
    durMax = source.durMax
    loadedAmmoType = source.loadedAmmoType
    weaponSkin = source.weaponSkin
}
