/*
 * Encodes a corpse inspection result as a message. toMessage writes id 703 through
 * DecodeUtils.shortToBin and then appends the single status byte that toBin picks.
 */
package com.belvofen.pzoprotocol.quests

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

enum class RangerInspectCorpseResponseBin: BincoInterface {
    SUCCESS,
    NO_QUEST,
    TOO_FAR,
    ALREADY,
    ALL_DONE;

    override fun getBincoId(): Int = BINCO_ID

    override fun toBin(): ByteArray {
        val binData = mutableListOf<Byte>()
        // The wire codes are fixed in this when and start at 1 rather than following ordinal, so
        // SUCCESS sends 1 and ALL_DONE sends 5. Reordering the constants leaves these codes
        // unchanged.
        when (this) {
            SUCCESS -> binData.add(1.toByte())
            NO_QUEST -> binData.add(2.toByte())
            TOO_FAR -> binData.add(3.toByte())
            ALREADY -> binData.add(4.toByte())
            ALL_DONE -> binData.add(5.toByte())
            else -> throw Exception("Not found enum value")
        }
        return binData.toByteArray()
    }

    override fun toMessage(): ByteArray {
        val binData = mutableListOf<Byte>()
        DecodeUtils.shortToBin(BINCO_ID.toShort()).forEach { binData.add(it) }
        toBin().forEach { binData.add(it) }
        return binData.toByteArray()
    }


    companion object {
        val BINCO_ID = 703
    }
}
