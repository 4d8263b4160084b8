/*
 * Encodes the answer to a story progress request as one byte behind message id 637. toMessage
 * writes the id first, then the payload.
 */
package com.belvofen.pzoprotocol.quests

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

enum class May9StoryProgressResponseBin : BincoInterface {
    SUCCESS,
    FAIL; //у игрока не было этапа

    override fun toBin(): ByteArray {
        val bytes = mutableListOf<Byte>()
        // SUCCESS maps to 1 and FAIL to 2, so no status is ever sent as 0. FAIL is the case the
        // existing comment ties to the player not having that step.
        val data = when (this) {
            SUCCESS -> 1.toByte()
            FAIL -> 2.toByte()
        }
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
        val BINCO_ID = 637
    }
}
