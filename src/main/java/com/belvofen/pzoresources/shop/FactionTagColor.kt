/*
 * Holds the tag color price and six color names.
 */
package com.belvofen.pzoresources.shop

object FactionTagColor {
    const val PRICE: Int = 5_000
    val COLORS = listOf("blue", "green", "cyan", "pink", "yellow", "white")
}
