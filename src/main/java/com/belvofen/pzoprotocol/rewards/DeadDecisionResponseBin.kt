/*
 * Serializes a dead decision outcome as message 537. Every constant shares the one companion id,
 * and toMessage places it as a short before the one-byte body.
 */
package com.belvofen.pzoprotocol.rewards

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

enum class DeadDecisionResponseBin : BincoInterface {

    SUCCESS,
    TOO_EARLY,
    INVALID_STATE;

    override fun toMessage(): ByteArray {
        val bytes = mutableListOf<Byte>()

        DecodeUtils.shortToBin(BINCO_ID.toShort()).forEach {
            bytes.add(it)
        }

        this.toBin().forEach {
            bytes.add(it)
        }

        return bytes.toByteArray()
    }

    override fun getBincoId(): Int {
        return BINCO_ID
    }

    override fun toBin(): ByteArray {
        val bytes = mutableListOf<Byte>()

        // Wire codes start at 1, not at the ordinal. TOO_EARLY has ordinal 1 but is sent as 0x02,
        // so reordering the constants leaves the bytes unchanged.
        when (this) {
            SUCCESS -> bytes.add(0x01)
            TOO_EARLY -> bytes.add(0x02)
            INVALID_STATE -> bytes.add(0x03)
            else -> throw Exception("Not found enum value")
        }

        return bytes.toByteArray()
    }

    companion object {
        val BINCO_ID = 537
    }
}
