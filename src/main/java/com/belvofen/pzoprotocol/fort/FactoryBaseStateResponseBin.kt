/*
 * Serializes a factory base state snapshot into bytes for the protocol. toBin appends each
 * constructor field through DecodeUtils in declaration order, writing the two millisecond values
 * as longs and the others as ints. toMessage puts the message id from getBincoId in front of that
 * payload. The order of toBin's calls therefore sets the byte layout that any reader must follow.
 */
package com.belvofen.pzoprotocol.fort

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

class FactoryBaseStateResponseBin(
        val ownerFactionId: Int,
        val captureActive: Int,
        val nextCaptureStartMs: Long,
        val captureEndMs: Long,
        val guardsAlive: Int,
        val regular1Percent: Int,
        val regular2Percent: Int,
        val regular3Percent: Int,
        val regular1LockFaction: Int,
        val regular2LockFaction: Int,
        val regular3LockFaction: Int,
        val orangePercent: Int,
        val orangeLabelFaction: Int,
        val canOrange: Int
) : BincoInterface {

    override fun getBincoId(): Int = BINCO_ID

    /**
     * Reordering, inserting or removing any of these lines changes the byte layout, so every
     * decoder of message 623 has to change with it.
     */
    override fun toBin(): ByteArray {
        val result = mutableListOf<Byte>()
        DecodeUtils.intToBin(ownerFactionId).forEach { result.add(it) }
        DecodeUtils.intToBin(captureActive).forEach { result.add(it) }
        DecodeUtils.longToBin(nextCaptureStartMs).forEach { result.add(it) }
        DecodeUtils.longToBin(captureEndMs).forEach { result.add(it) }
        DecodeUtils.intToBin(guardsAlive).forEach { result.add(it) }
        DecodeUtils.intToBin(regular1Percent).forEach { result.add(it) }
        DecodeUtils.intToBin(regular2Percent).forEach { result.add(it) }
        DecodeUtils.intToBin(regular3Percent).forEach { result.add(it) }
        DecodeUtils.intToBin(regular1LockFaction).forEach { result.add(it) }
        DecodeUtils.intToBin(regular2LockFaction).forEach { result.add(it) }
        DecodeUtils.intToBin(regular3LockFaction).forEach { result.add(it) }
        DecodeUtils.intToBin(orangePercent).forEach { result.add(it) }
        DecodeUtils.intToBin(orangeLabelFaction).forEach { result.add(it) }
        DecodeUtils.intToBin(canOrange).forEach { result.add(it) }
        return result.toByteArray()
    }

    override fun toMessage(): ByteArray {
        val result = mutableListOf<Byte>()
        // The id goes first as a short; 623 fits in the Short range, so toShort keeps it
        // unchanged.
        DecodeUtils.shortToBin(bincoId.toShort()).forEach { result.add(it) }
        toBin().forEach { result.add(it) }
        return result.toByteArray()
    }

    companion object {

        val BINCO_ID = 623
    }
}
