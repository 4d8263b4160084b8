/*
 * Declares a numbered field that holds an Int value.
 */
package com.belvofen.pzoprotocol.states

interface IntField {
    val field: Int
    val value: Int
}
