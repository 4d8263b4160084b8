/*
 * Encodes the outcome of an abandon-quest request as a one-byte payload behind message id 365.
 * toMessage writes the short-encoded id first, then the byte from toBin.
 */
package com.belvofen.pzoprotocol.quests

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

enum class AbandonQuestResponseBin : BincoInterface {
    SUCCESS,
    //Квест не активен
    NOT_ACTIVE,
    //Нельзя бросить
    CANNOT_ABANDON;

    override fun toBin(): ByteArray {
        val bytes = mutableListOf<Byte>()
        // Codes are fixed per constant and start at 1, so NOT_ACTIVE sends 2 even though its
        // ordinal is 1. Reordering the constants leaves the wire codes unchanged.
        val data = when(this) {
            SUCCESS -> 1.toByte()
            NOT_ACTIVE -> 2.toByte()
            CANNOT_ABANDON -> 3.toByte()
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
        val BINCO_ID = 365
    }
}
