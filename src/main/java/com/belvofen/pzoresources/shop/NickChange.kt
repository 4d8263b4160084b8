/*
 * Holds the nickname change price, the color price and seven color names.
 */
package com.belvofen.pzoresources.shop

object NickChange {
    const val PRICE: Int = 1500
    const val COLOR_PRICE: Int = 3000
    val COLORS: List<String> = listOf("red", "blue", "green", "cyan", "pink", "yellow", "white")
}
