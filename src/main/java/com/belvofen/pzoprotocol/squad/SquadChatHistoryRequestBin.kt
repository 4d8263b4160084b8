/*
 * Encodes the empty chat-history request. toBin yields no bytes, so toMessage sends only the 731
 * id header.
 */
package com.belvofen.pzoprotocol.squad

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

class SquadChatHistoryRequestBin:BincoInterface {
    companion object {
        val BINCO_ID: Int =731
    }


    override fun getBincoId(): Int = Companion.BINCO_ID

    override fun toBin(): ByteArray {
        val bytes = arrayListOf<Byte>()

        return bytes.toByteArray()
    }

    override fun toMessage(): ByteArray {
        val bytes = arrayListOf<Byte>()
        // toShort keeps the low 16 bits; 731 fits, so the header holds it unchanged.
        DecodeUtils.shortToBin(Companion.BINCO_ID.toShort()).forEach { bytes.add(it) }
        toBin().forEach { bytes.add(it) }
        return bytes.toByteArray()
    }

}
