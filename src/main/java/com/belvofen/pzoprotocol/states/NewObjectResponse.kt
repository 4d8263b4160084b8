/*
 * Declares an object with an id, a type name and untyped fields.
 */
package com.belvofen.pzoprotocol.states

interface NewObjectResponse {
    val id: Int
    val type: String
    val fields: List<Any>
}
