/*
 * Declares a numbered field that holds a Float value.
 */
package com.belvofen.pzoprotocol.states

interface FloatField {
    val field: Int
    val value: Float
}
