/*
 * Declares a teleport state made of an object id, a time, a flag and two floats.
 */
package com.belvofen.pzoprotocol.states

interface TeleportStateResponse {
    val mapObjectId: Int
    val mTime: Float
    val t: Boolean
    val kx: Float
    val ky: Float
}
