/*
 * Serializes swamp fort state into bytes. toBin writes the eight constructor fields through
 * DecodeUtils in declaration order, the two millisecond values as longs and the rest as ints.
 * toMessage puts the short id 622 before that payload.
 */
package com.belvofen.pzoprotocol.fort

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

class SwampFortStateResponseBin(
        val ownerFactionId: Int,
        val captureActive: Int,
        val nextCaptureStartMs: Long,
        val captureEndMs: Long,
        val flagPercent: Int,
        val flagLabelFactionId: Int,
        val guardsAlive: Int,
        val fortSiteId: Int
) : BincoInterface {

    override fun getBincoId(): Int = BINCO_ID

    /**
     * The first four fields match message 623, but the layouts differ after that, so a reader has
     * to choose the decoder by id rather than by the leading bytes.
     */
    override fun toBin(): ByteArray {
        val result = mutableListOf<Byte>()
        DecodeUtils.intToBin(ownerFactionId).forEach { result.add(it) }
        DecodeUtils.intToBin(captureActive).forEach { result.add(it) }
        DecodeUtils.longToBin(nextCaptureStartMs).forEach { result.add(it) }
        DecodeUtils.longToBin(captureEndMs).forEach { result.add(it) }
        DecodeUtils.intToBin(flagPercent).forEach { result.add(it) }
        DecodeUtils.intToBin(flagLabelFactionId).forEach { result.add(it) }
        DecodeUtils.intToBin(guardsAlive).forEach { result.add(it) }
        DecodeUtils.intToBin(fortSiteId).forEach { result.add(it) }
        return result.toByteArray()
    }

    override fun toMessage(): ByteArray {
        val result = mutableListOf<Byte>()
        DecodeUtils.shortToBin(bincoId.toShort()).forEach { result.add(it) }
        toBin().forEach { result.add(it) }
        return result.toByteArray()
    }

    companion object {

        val BINCO_ID = 622
    }
}
