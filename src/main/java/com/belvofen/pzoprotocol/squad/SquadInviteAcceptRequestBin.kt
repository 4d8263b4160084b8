/*
 * Encodes acceptance of a squad invite, with id 322. The payload is the inviter's player id as one
 * int, and toMessage puts the 322 id before it.
 */
package com.belvofen.pzoprotocol.squad

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

class SquadInviteAcceptRequestBin(
    val inviterPlayerId: Int
):BincoInterface {
    companion object {
        val BINCO_ID: Int =322
    }


    override fun getBincoId(): Int = Companion.BINCO_ID

    override fun toBin(): ByteArray {
        val bytes = arrayListOf<Byte>()
        // inviterPlayerId is the only field, so the payload is exactly what intToBin returns for
        // it.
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
