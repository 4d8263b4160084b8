/*
 * Contract for the id reported when a control point war begins.
 */
package com.belvofen.pzoprotocol.clans

interface BeginControlPointWarResponse {
    val id: Int
}
