/*
 * Declares a numbered field that holds a String value.
 */
package com.belvofen.pzoprotocol.states

interface StringField {
    val field: Int
    val value: String
}
