/*
 * Contract pairing a response value of any type with an integer id.
 */
package com.belvofen.pzoprotocol

interface ResponseWithID {
    val id: Int
    val response: Any
}
