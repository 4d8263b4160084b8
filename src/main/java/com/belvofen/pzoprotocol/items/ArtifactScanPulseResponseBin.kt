/*
 * Serializes an artifact scan pulse as its radius alone. toMessage puts the short id 733 first, so
 * a full message is that id followed by one float written through DecodeUtils.
 */
package com.belvofen.pzoprotocol.items

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

class ArtifactScanPulseResponseBin(
        val radius: Float
) : BincoInterface {

    override fun getBincoId(): Int = BINCO_ID

    override fun toBin(): ByteArray {
        val result = mutableListOf<Byte>()
        DecodeUtils.floatToBin(radius).forEach { result.add(it) }
        return result.toByteArray()
    }

    override fun toMessage(): ByteArray {
        val result = mutableListOf<Byte>()
        DecodeUtils.shortToBin(bincoId.toShort()).forEach { result.add(it) }
        toBin().forEach { result.add(it) }
        return result.toByteArray()
    }

    companion object {

        val BINCO_ID = 733
    }
}
