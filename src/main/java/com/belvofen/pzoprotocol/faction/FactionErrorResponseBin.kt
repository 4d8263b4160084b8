/*
 * Encodes a text error response: toBin is the stringToBin form of message, and toMessage puts
 * BINCO_ID first as a short.
 */
package com.belvofen.pzoprotocol.faction

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

class FactionErrorResponseBin(
    val message : String
) : BincoInterface {
    override fun toBin(): ByteArray {
        return mutableListOf<Byte>().apply {
            addAll(DecodeUtils.stringToBin(message).toList())
        }.toByteArray()
    }

    override fun toMessage(): ByteArray {
        return mutableListOf<Byte>().apply {
            addAll(DecodeUtils.shortToBin(bincoId.toShort()).toList())
            addAll(this@FactionErrorResponseBin.toBin().toList())
        }.toByteArray()
    }

    override fun getBincoId(): Int {
        return BINCO_ID
    }

    companion object {
        /**
         * Kept below 32768, since toMessage narrows it with toShort, which keeps only the low 16
         * bits.
         */
        val BINCO_ID = 617
    }
}
