/*
 * Declares the factory base state fields, in the same order FactoryBaseStateResponseBin writes
 * them; the two millisecond timestamps are Long and the rest are Int.
 */
package com.belvofen.pzoprotocol.fort

interface FactoryBaseStateResponse {

    val ownerFactionId: Int
    val captureActive: Int
    val nextCaptureStartMs: Long
    val captureEndMs: Long
    val guardsAlive: Int
    val regular1Percent: Int
    val regular2Percent: Int
    val regular3Percent: Int
    val regular1LockFaction: Int
    val regular2LockFaction: Int
    val regular3LockFaction: Int
    val orangePercent: Int
    val orangeLabelFaction: Int
    val canOrange: Int
}
