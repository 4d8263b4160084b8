/*
 * Declares the swamp fort state fields, in the order SwampFortStateResponseBin writes them.
 */
package com.belvofen.pzoprotocol.fort

interface SwampFortStateResponse {

    val ownerFactionId: Int
    val captureActive: Int
    val nextCaptureStartMs: Long
    val captureEndMs: Long
    val flagPercent: Int
    val flagLabelFactionId: Int
    val guardsAlive: Int
    val fortSiteId: Int
}
