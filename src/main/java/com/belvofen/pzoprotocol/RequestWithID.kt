/*
 * Pairs an Int id with a request typed as Any, so any object fits.
 */
package com.belvofen.pzoprotocol

interface RequestWithID {
    val id: Int
    val request: Any
}
