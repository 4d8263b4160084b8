/*
 * Encodes an end-war request: toBin returns just the encoded targetFactionId, and toMessage places
 * BINCO_ID 615 in front as a short, giving a frame that differs from the declare-war one only in
 * that leading id.
 */
package com.belvofen.pzoprotocol.faction

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

class FactionEndWarRequestBin(
    val targetFactionId: Int
) : BincoInterface {
    override fun toBin(): ByteArray {
        return mutableListOf<Byte>().apply {
            addAll(DecodeUtils.intToBin(targetFactionId.toInt()).toList())
        }.toByteArray()
    }

    override fun toMessage(): ByteArray {
        return mutableListOf<Byte>().apply {
            addAll(DecodeUtils.shortToBin(bincoId.toShort()).toList())
            addAll(this@FactionEndWarRequestBin.toBin().toList())
        }.toByteArray()
    }

    override fun getBincoId(): Int {
        return BINCO_ID
    }

    companion object {
        val BINCO_ID = 615
    }
}
