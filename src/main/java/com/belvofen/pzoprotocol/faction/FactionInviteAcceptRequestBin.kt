/*
 * Encodes acceptance of an invite: toBin is the encoded inviterPlayerId, and toMessage prefixes
 * BINCO_ID 612 as a short. The payload matches the decline request byte for byte; only that
 * leading id tells them apart.
 */
package com.belvofen.pzoprotocol.faction

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

class FactionInviteAcceptRequestBin(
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
            addAll(this@FactionInviteAcceptRequestBin.toBin().toList())
        }.toByteArray()
    }

    override fun getBincoId(): Int {
        return BINCO_ID
    }

    companion object {
        val BINCO_ID = 612
    }
}
