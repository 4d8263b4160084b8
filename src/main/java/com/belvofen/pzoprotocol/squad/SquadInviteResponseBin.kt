/*
 * Encodes the invite delivered to the target player, with id 321. toBin writes inviterName and
 * then inviterPlayerId, and toMessage puts the id in front.
 */
package com.belvofen.pzoprotocol.squad

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

class SquadInviteResponseBin(
    val inviterName: String,
    val inviterPlayerId: Int,
):BincoInterface {
    companion object {
        val BINCO_ID: Int =321
    }


    override fun getBincoId(): Int = Companion.BINCO_ID

    override fun toBin(): ByteArray {
        val bytes = arrayListOf<Byte>()
        // The string comes before the int here, matching the constructor order rather than the
        // order the interface lists its fields in.
        DecodeUtils.stringToBin(inviterName).forEach { bytes.add(it) }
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
