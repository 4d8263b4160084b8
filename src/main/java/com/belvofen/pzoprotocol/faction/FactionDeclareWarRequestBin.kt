/*
 * Encodes a declare-war request for sending: toBin yields the body, which is the encoded
 * targetFactionId alone, and toMessage prefixes it with BINCO_ID (614) as a short, so receivers
 * read the id first to pick the decoder.
 */
package com.belvofen.pzoprotocol.faction

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

class FactionDeclareWarRequestBin(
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
            addAll(this@FactionDeclareWarRequestBin.toBin().toList())
        }.toByteArray()
    }

    override fun getBincoId(): Int {
        return BINCO_ID
    }

    companion object {
        val BINCO_ID = 614
    }
}
