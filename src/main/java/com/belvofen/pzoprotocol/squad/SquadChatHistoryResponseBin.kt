/*
 * Encodes the squad chat history reply with id 732. toBin writes leaderId and then the packedLines
 * string, and toMessage puts the 732 id in front of that payload.
 */
package com.belvofen.pzoprotocol.squad

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

class SquadChatHistoryResponseBin(
    val leaderId: Int,
    val packedLines: String,
):BincoInterface {
    companion object {
        val BINCO_ID: Int =732
    }


    override fun getBincoId(): Int = Companion.BINCO_ID

    override fun toBin(): ByteArray {
        val bytes = arrayListOf<Byte>()
        DecodeUtils.intToBin(leaderId).forEach { bytes.add(it) }
        // The string is written after the int, so this order fixes where each field sits in the
        // payload.
        DecodeUtils.stringToBin(packedLines).forEach { bytes.add(it) }
        return bytes.toByteArray()
    }

    override fun toMessage(): ByteArray {
        val bytes = arrayListOf<Byte>()
        DecodeUtils.shortToBin(Companion.BINCO_ID.toShort()).forEach { bytes.add(it) }
        toBin().forEach { bytes.add(it) }
        return bytes.toByteArray()
    }

}
