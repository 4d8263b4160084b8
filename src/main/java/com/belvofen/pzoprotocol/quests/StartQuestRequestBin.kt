/*
 * Encodes a quest start request. toBin turns questId into bytes with DecodeUtils.intToBin, and
 * toMessage puts id 362, converted by DecodeUtils.shortToBin, in front of those bytes.
 */
package com.belvofen.pzoprotocol.quests

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

class StartQuestRequestBin(
    val questId: Int
): BincoInterface {
    override fun getBincoId(): Int = BINCO_ID

    override fun toBin(): ByteArray {
        val binData = mutableListOf<Byte>()
        // questId is the only payload, so its encoding makes up the whole body.
        DecodeUtils.intToBin(questId).forEach { binData.add(it) }
        return binData.toByteArray()
    }

    override fun toMessage(): ByteArray {
        val binData = mutableListOf<Byte>()
        DecodeUtils.shortToBin(BINCO_ID.toShort()).forEach { binData.add(it) }
        toBin().forEach { binData.add(it) }
        return binData.toByteArray()
    }

    companion object {
        val BINCO_ID = 362
    }
}
