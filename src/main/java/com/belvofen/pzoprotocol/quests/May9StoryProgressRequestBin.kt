/*
 * Serializes a story progress request: toBin encodes step through DecodeUtils.intToBin, and
 * toMessage puts BINCO_ID 636, encoded as a short, ahead of that payload, giving a message of the
 * id followed by step.
 */
package com.belvofen.pzoprotocol.quests

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

class May9StoryProgressRequestBin(val step: Int) : BincoInterface {
    override fun toBin(): ByteArray {
        val bytes = mutableListOf<Byte>()
        DecodeUtils.intToBin(step).forEach { bytes.add(it) }
        return bytes.toByteArray()
    }

    override fun toMessage(): ByteArray {
        val bytes = mutableListOf<Byte>()
        DecodeUtils.shortToBin(BINCO_ID.toShort()).forEach { bytes.add(it) }
        toBin().forEach { bytes.add(it) }
        return bytes.toByteArray()
    }

    override fun getBincoId(): Int {
        return BINCO_ID
    }

    companion object {
        val BINCO_ID = 636
    }
}
