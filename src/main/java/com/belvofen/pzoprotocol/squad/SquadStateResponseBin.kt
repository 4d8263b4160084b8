/*
 * Turns a squad state reply into bytes: toBin writes the leader id, the member count and each
 * member id in list order, and toMessage puts the id 325, encoded as a short, ahead of that body.
 */
package com.belvofen.pzoprotocol.squad

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

class SquadStateResponseBin(
    val leaderId: Int,
    val memberIds: List<Int>,
) : BincoInterface {
    override fun toBin(): ByteArray {
        val buffer = mutableListOf<Byte>()
        DecodeUtils.intToBin(leaderId).forEach { buffer.add(it) }
        // The count comes before the ids so a reader knows how many follow; an empty list writes
        // only a zero count after the leader id.
        DecodeUtils.intToBin(memberIds.size).forEach { buffer.add(it) }
        for (memberId in memberIds) {
            DecodeUtils.intToBin(memberId).forEach { buffer.add(it) }
        }
        return buffer.toByteArray()
    }

    override fun toMessage(): ByteArray {
        val buffer = mutableListOf<Byte>()
        DecodeUtils.shortToBin(BINCO_ID.toShort()).forEach { buffer.add(it) }
        toBin().forEach { buffer.add(it) }
        return buffer.toByteArray()
    }

    companion object {
        val BINCO_ID = 325
    }

    override fun getBincoId(): Int {
        return BINCO_ID
    }
}
