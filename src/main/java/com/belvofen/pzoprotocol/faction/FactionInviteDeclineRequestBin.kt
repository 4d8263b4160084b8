/*
 * Encodes declining an invite: toBin is the encoded inviterPlayerId, and toMessage prefixes
 * BINCO_ID 613 as a short. With inviterPlayerId 7 the frame is the short 613 followed by the int
 * 7, in that order.
 */
package com.belvofen.pzoprotocol.faction

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

class FactionInviteDeclineRequestBin(
    val inviterPlayerId: Int
) : BincoInterface {
    override fun toBin(): ByteArray {
        return mutableListOf<Byte>().apply {
            addAll(DecodeUtils.intToBin(inviterPlayerId.toInt()).toList())
        }.toByteArray()
    }

    override fun toMessage(): ByteArray {
        return mutableListOf<Byte>().apply {
            addAll(DecodeUtils.shortToBin(bincoId.toShort()).toList())
            addAll(this@FactionInviteDeclineRequestBin.toBin().toList())
        }.toByteArray()
    }

    override fun getBincoId(): Int {
        return BINCO_ID
    }

    companion object {
        val BINCO_ID = 613
    }
}
