/*
 * Encodes the result of an end-quest request as a single status byte after message id 361.
 * toMessage writes that id through DecodeUtils.shortToBin before appending toBin's output.
 */
package com.belvofen.pzoprotocol.quests

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

enum class EndQuestResponseBin : BincoInterface {
    SUCCESS,
    NO_NEEDED_ITEMS, // нет квестовых предметов
    NO_STASH_SLOTS; //нет мест в тайнике

    override fun toBin(): ByteArray {
        val bytes = mutableListOf<Byte>()
        // The when is exhaustive, so a new constant will not compile until it gets a code. Values
        // 1 to 3 fit in a byte, so NO_STASH_SLOTS becomes 3.
        val data = when (this) {
            SUCCESS -> 1
            NO_NEEDED_ITEMS -> 2
            NO_STASH_SLOTS -> 3
        }.toByte()
        bytes.add(data)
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
        val BINCO_ID = 361
    }
}
