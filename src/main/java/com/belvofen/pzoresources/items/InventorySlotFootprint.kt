/*
 * Derives a template's backpack grid footprint. Only weapon templates use their width and height,
 * each clamped to 1..8. Every other template occupies a single 1×1 cell.
 */
package com.belvofen.pzoresources.items

import kotlin.ranges.coerceAtMost
import kotlin.ranges.coerceIn

/** Сколько клеток слота (1–64) занимает экземпляр в рюкзаке от [Template.inventoryGridW]×[Template.inventoryGridH]. */
fun Template.inventorySlotCells(): Int {
    if (this is Template.Weapon) {
        val gw = inventoryGridW.coerceIn(1, 8)
        val gh = inventoryGridH.coerceIn(1, 8)
        // E.g. a weapon sized 3×10 clamps to 3×8 and takes 24 cells.
        return (gw * gh).coerceAtMost(64)
    }
    return 1
}

fun Template.inventoryGridW(): Int = when (this) {
    is Template.Weapon -> inventoryGridW.coerceIn(1, 8)
    else -> 1
}

fun Template.inventoryGridH(): Int = when (this) {
    is Template.Weapon -> inventoryGridH.coerceIn(1, 8)
    else -> 1
}
