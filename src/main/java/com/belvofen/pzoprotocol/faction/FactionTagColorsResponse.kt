/*
 * Declares one String property, the color list, for implementers to supply.
 */
package com.belvofen.pzoprotocol.faction

interface FactionTagColorsResponse {
    val colorsPipe: String // цвета, разделитель |
}
