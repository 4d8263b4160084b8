/*
 * Declares a pulse result: x and y floats plus success.
 */
package com.belvofen.pzoprotocol.items

interface AnomalyBrewPulseResponse {

    val x: Float
    val y: Float
    val success: Boolean
}
