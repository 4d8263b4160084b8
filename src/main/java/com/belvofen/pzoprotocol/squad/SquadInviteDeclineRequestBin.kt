/*
 * Encodes refusal of a squad invite, with id 323. The payload is the inviter's int player id
 * alone, and toMessage places it after the id header.
 */
package com.belvofen.pzoprotocol.squad

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

class SquadInviteDeclineRequestBin(
    val inviterPlayerId: Int
):BincoInterface {
    companion object {
        val BINCO_ID: Int =323
    }


    override fun getBincoId(): Int = Companion.BINCO_ID

    override fun toBin(): ByteArray {
        val bytes = arrayListOf<Byte>()
        // This is the same layout as the accept message, so only the 323 id in the header tells
        // the two apart.
        DecodeUtils.intToBin(inviterPlayerId).forEach { bytes.add(it) }
        return bytes.toByteArray()
    }

    override fun toMessage(): ByteArray {
        val bytes = arrayListOf<Byte>()
        DecodeUtils.shortToBin(Companion.BINCO_ID.toShort()).forEach { bytes.add(it) }
        toBin().forEach { bytes.add(it) }
        return bytes.toByteArray()
    }

}
