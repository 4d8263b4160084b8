/*
 * Encodes the outcome of the enter request as one status byte after message id 705. toMessage
 * writes the short-encoded id, then appends the single byte from toBin.
 */
package com.belvofen.pzoprotocol.quests

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

enum class EnterPodvalResponseBin : BincoInterface {
    SUCCESS,
    // Нет ключа от скита
    NO_KEY,
    //Слишком далеко
    TOO_FAR,
    //Закрыто
    LOCKED,
    LOW_LEVEL;

    override fun toBin(): ByteArray {
        val bytes = mutableListOf<Byte>()
        // Each constant maps to a fixed code from 1 to 5, so LOCKED goes out as 4. toByte keeps
        // every value unchanged because all codes are below 128.
        val data = when (this) {
            SUCCESS -> 1
            NO_KEY -> 2
            TOO_FAR -> 3
            LOCKED -> 4
            LOW_LEVEL -> 5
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
        val BINCO_ID = 705
    }
}
