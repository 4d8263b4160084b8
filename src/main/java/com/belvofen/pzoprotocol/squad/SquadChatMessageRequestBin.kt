/*
 * Encodes a player's squad chat message with id 729. The payload is only the text string, and
 * toMessage puts the 729 id in front of it.
 */
package com.belvofen.pzoprotocol.squad

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

class SquadChatMessageRequestBin(
    val text: String
):BincoInterface {
    companion object {
        val BINCO_ID: Int =729
    }


    override fun getBincoId(): Int = Companion.BINCO_ID

    override fun toBin(): ByteArray {
        val bytes = arrayListOf<Byte>()
        DecodeUtils.stringToBin(text).forEach { bytes.add(it) }
        return bytes.toByteArray()
    }

    override fun toMessage(): ByteArray {
        val bytes = arrayListOf<Byte>()
        // toMessage is toBin's payload with the id as a short in front; 729 fits in 16 bits, so
        // toShort leaves it unchanged.
        DecodeUtils.shortToBin(Companion.BINCO_ID.toShort()).forEach { bytes.add(it) }
        toBin().forEach { bytes.add(it) }
        return bytes.toByteArray()
    }

}
