/*
 * Encodes an invite-player request: toBin writes only targetPlayerId through intToBin, and
 * toMessage builds the frame by writing BINCO_ID 610 as a short and then appending the toBin
 * bytes, so the body is reused unchanged.
 */
package com.belvofen.pzoprotocol.faction

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

class FactionInvitePlayerRequestBin(
    val targetPlayerId: Int
) : BincoInterface {
    override fun toBin(): ByteArray {
        return mutableListOf<Byte>().apply {
            addAll(DecodeUtils.intToBin(targetPlayerId.toInt()).toList())
        }.toByteArray()
    }

    override fun toMessage(): ByteArray {
        return mutableListOf<Byte>().apply {
            addAll(DecodeUtils.shortToBin(bincoId.toShort()).toList())
            addAll(this@FactionInvitePlayerRequestBin.toBin().toList())
        }.toByteArray()
    }

    override fun getBincoId(): Int {
        return BINCO_ID
    }

    companion object {
        val BINCO_ID = 610
    }
}
