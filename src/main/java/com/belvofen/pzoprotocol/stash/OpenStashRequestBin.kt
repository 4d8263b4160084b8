/*
 * Encodes a request to open the stash at an NPC: the body is just the npc id, and toMessage puts
 * the id 270, encoded as a short, ahead of it.
 */
package com.belvofen.pzoprotocol.stash

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

class OpenStashRequestBin(
    val npcId: Int,
) : BincoInterface {
    override fun toBin(): ByteArray {
        val buffer = mutableListOf<Byte>()
        DecodeUtils.intToBin(npcId).forEach { buffer.add(it) }
        return buffer.toByteArray()
    }

    override fun toMessage(): ByteArray {
        val buffer = mutableListOf<Byte>()
        DecodeUtils.shortToBin(BINCO_ID.toShort()).forEach { buffer.add(it) }
        toBin().forEach { buffer.add(it) }
        return buffer.toByteArray()
    }

    /**
     * getBincoId and toMessage both read this value, so the returned id and the written header
     * match.
     */
    companion object {
        val BINCO_ID = 270
    }

    override fun getBincoId(): Int {
        return BINCO_ID
    }
}
