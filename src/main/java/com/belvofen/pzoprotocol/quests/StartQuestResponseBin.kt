/*
 * Encodes a quest start result. toMessage writes id 363 through DecodeUtils.shortToBin and then
 * appends the single status byte that toBin picks.
 */
package com.belvofen.pzoprotocol.quests

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

enum class StartQuestResponseBin: BincoInterface {
    SUCCESS,
    QUEST_ALREADY_EXIST,
    CANT_TAKE,
    ON_COOLDOWN;

    override fun getBincoId(): Int = BINCO_ID

    override fun toBin(): ByteArray {
        val binData = mutableListOf<Byte>()
        // The codes run from 1 to 4 in declaration order but are written out explicitly, so
        // ON_COOLDOWN sends 4 rather than its ordinal 3.
        when (this) {
            SUCCESS -> binData.add(1.toByte())
            QUEST_ALREADY_EXIST -> binData.add(2.toByte())
            CANT_TAKE -> binData.add(3.toByte())
            ON_COOLDOWN -> binData.add(4.toByte())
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
        val BINCO_ID = 363
    }
}
