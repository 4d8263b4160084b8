/*
 * Declares a numbered field that holds a Double value.
 */
package com.belvofen.pzoprotocol.states

interface DoubleField {
    val field: Int
    val value: Double
}
