/*
 * Contract for the control map as a list of point ids with owning clan names.
 */
package com.belvofen.pzoprotocol.clans

interface ControlMapResponse {
    val pointInfo: List<PointInfo>
    
    interface PointInfo {
        val id: Int
        val clanName: String
    }
}
