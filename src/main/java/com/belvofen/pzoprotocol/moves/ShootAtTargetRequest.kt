/*
 * Read-only target id, aim direction and sequence number for a shot request.
 */
package com.belvofen.pzoprotocol.moves

interface ShootAtTargetRequest {
    val targetId : Int
    val aimDirection : Float
    val seq : Int
}
