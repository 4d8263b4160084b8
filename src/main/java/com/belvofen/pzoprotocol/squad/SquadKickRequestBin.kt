/*
 * Encodes the leader's request to remove playerId from the squad, with id 327. The payload is that
 * one int, and toMessage adds the id header.
 */
package com.belvofen.pzoprotocol.squad

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

class SquadKickRequestBin(
    val playerId: Int
):BincoInterface {
    companion object {
        val BINCO_ID: Int =327
    }


    override fun getBincoId(): Int = Companion.BINCO_ID

    override fun toBin(): ByteArray {
        val bytes = arrayListOf<Byte>()
        // This is the same single-int layout as the invite request, so the 327 header is what
        // marks the message as a kick.
        DecodeUtils.intToBin(playerId).forEach { bytes.add(it) }
        return bytes.toByteArray()
    }

    override fun toMessage(): ByteArray {
        val bytes = arrayListOf<Byte>()
        DecodeUtils.shortToBin(Companion.BINCO_ID.toShort()).forEach { bytes.add(it) }
        toBin().forEach { bytes.add(it) }
        return bytes.toByteArray()
    }

}
