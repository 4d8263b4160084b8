/*
 * Serializes an end-quest request: toBin writes questId through DecodeUtils.intToBin, and
 * toMessage puts BINCO_ID 360, encoded as a short, ahead of that payload, the same layout as the
 * abandon request.
 */
package com.belvofen.pzoprotocol.quests

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

class EndQuestRequestBin(val questId: Int) : BincoInterface {
    override fun toBin(): ByteArray {
        val bytes = mutableListOf<Byte>()
        DecodeUtils.intToBin(questId).forEach { bytes.add(it) }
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
        val BINCO_ID = 360
    }
}
