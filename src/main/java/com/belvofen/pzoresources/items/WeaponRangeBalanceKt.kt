/*
 * Gives a weapon template's combat range by passing its typeItem and dalnostrel to
 * WeaponRangeBalance.
 */
@file:JvmName("WeaponRangeBalanceKt")

package com.belvofen.pzoresources.items

fun Template.Weapon.combatDalnostrel(): Int =
    WeaponRangeBalance.effectiveDalnostrel(typeItem, dalnostrel)
