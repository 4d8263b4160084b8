package com.belvofen.pzoprotocol.moves

/**
 * Read-only move fields: direction, position, two flags and a sequence number.
 */
interface MoveRequest {
    val direction : Float
    val x : Float
    val y : Float
    val run : Boolean
    val moveWhileAiming : Boolean
    val seq : Int
}
