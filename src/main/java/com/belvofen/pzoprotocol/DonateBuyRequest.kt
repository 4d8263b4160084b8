/*
 * Declares the read-only type and code strings of a donate-buy request.
 */
package com.belvofen.pzoprotocol

interface DonateBuyRequest {
    val type: String
    val code: String
}
