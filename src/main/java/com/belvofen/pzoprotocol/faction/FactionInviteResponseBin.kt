/*
 * Encodes a four-field invite notice: toBin writes the fields in constructor order, and toMessage
 * prefixes BINCO_ID as a short. The property order in FactionInviteResponse does not set this
 * layout.
 */
package com.belvofen.pzoprotocol.faction

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

class FactionInviteResponseBin(
    val inviterName : String,
    val inviterPlayerId : Int,
    val factionId : Int,
    val factionName : String
) : BincoInterface {
    /**
     * A decoder must read string, int, int, string in exactly this order, because reordering these
     * calls changes the wire format.
     */
    override fun toBin(): ByteArray {
        return mutableListOf<Byte>().apply {
            addAll(DecodeUtils.stringToBin(inviterName).toList())
            addAll(DecodeUtils.intToBin(inviterPlayerId.toInt()).toList())
            addAll(DecodeUtils.intToBin(factionId.toInt()).toList())
            addAll(DecodeUtils.stringToBin(factionName).toList())
        }.toByteArray()
    }

    override fun toMessage(): ByteArray {
        return mutableListOf<Byte>().apply {
            addAll(DecodeUtils.shortToBin(bincoId.toShort()).toList())
            addAll(this@FactionInviteResponseBin.toBin().toList())
        }.toByteArray()
    }

    override fun getBincoId(): Int {
        return BINCO_ID
    }

    companion object {
        val BINCO_ID = 611
    }
}
