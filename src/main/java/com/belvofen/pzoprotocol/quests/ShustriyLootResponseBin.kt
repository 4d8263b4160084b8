/*
 * Encodes a stash loot result. toMessage writes id 707 through DecodeUtils.shortToBin and then
 * appends the single status byte from toBin.
 */
package com.belvofen.pzoprotocol.quests

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

enum class ShustriyLootResponseBin: BincoInterface {
    SUCCESS,
    NO_QUEST,
    TOO_FAR,
    ALREADY,
    NO_STASH;

    override fun getBincoId(): Int = BINCO_ID

    override fun toBin(): ByteArray {
        val binData = mutableListOf<Byte>()
        // Each constant maps to a fixed byte from 1 to 5 that does not depend on its ordinal, so
        // NO_STASH sends 5. A new constant needs its own branch here, or it reaches the else
        // branch, which throws.
        when (this) {
            SUCCESS -> binData.add(1.toByte())
            NO_QUEST -> binData.add(2.toByte())
            TOO_FAR -> binData.add(3.toByte())
            ALREADY -> binData.add(4.toByte())
            NO_STASH -> binData.add(5.toByte())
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
        val BINCO_ID = 707
    }
}
