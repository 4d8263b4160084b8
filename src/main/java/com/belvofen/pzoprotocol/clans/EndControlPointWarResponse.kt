/*
 * Contract for the point id and clan name reported when a control point war ends.
 */
package com.belvofen.pzoprotocol.clans

interface EndControlPointWarResponse {
    val id: Int
    val clanName: String
}
