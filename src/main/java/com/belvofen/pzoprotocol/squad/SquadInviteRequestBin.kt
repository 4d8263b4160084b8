/*
 * Encodes a request to invite playerId into the sender's squad, with id 320. The payload is one
 * int, and toMessage puts the id in front of it.
 */
package com.belvofen.pzoprotocol.squad

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

class SquadInviteRequestBin(
    val playerId: Int
):BincoInterface {
    companion object {
        val BINCO_ID: Int =320
    }


    override fun getBincoId(): Int = Companion.BINCO_ID

    override fun toBin(): ByteArray {
        val bytes = arrayListOf<Byte>()
        DecodeUtils.intToBin(playerId).forEach { bytes.add(it) }
        return bytes.toByteArray()
    }

    override fun toMessage(): ByteArray {
        val bytes = arrayListOf<Byte>()
        // toShort keeps the low 16 bits; 320 fits, so the id is sent unchanged ahead of the
        // payload.
        DecodeUtils.shortToBin(Companion.BINCO_ID.toShort()).forEach { bytes.add(it) }
        toBin().forEach { bytes.add(it) }
        return bytes.toByteArray()
    }

}
