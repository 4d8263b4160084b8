/*
 * Read-only idle update holding floats x and y and an int seq.
 */
package com.belvofen.pzoprotocol.moves

interface IdleRequest {
    val x : Float
    val y : Float
    val seq : Int
}
