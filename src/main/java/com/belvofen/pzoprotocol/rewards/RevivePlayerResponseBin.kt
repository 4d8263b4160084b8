/*
 * Encodes a revive-player outcome for the wire. toBin turns each constant into one status byte.
 * toMessage puts the type id 539 ahead of that byte, converted by DecodeUtils.shortToBin, so the
 * receiver can tell which message follows.
 */
package com.belvofen.pzoprotocol.rewards

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

enum class RevivePlayerResponseBin : BincoInterface {
    SUCCESS,
    INVALID_TARGET,
    TARGET_NOT_WAITING,
    NO_MEDKITS,
    TOO_FAR,
    INVALID_STATE;

    override fun toBin(): ByteArray {
       val message = mutableListOf<Byte>()
       // Codes are fixed by hand from 0x01 to 0x06, so reordering the constants leaves them
       // unchanged. For example, TOO_FAR is always the single byte 0x05.
       when (this) {
           SUCCESS -> message.add(0x01)
           INVALID_TARGET -> message.add(0x02)
           TARGET_NOT_WAITING -> message.add(0x03)
           NO_MEDKITS -> message.add(0x04)
           TOO_FAR -> message.add(0x05)
           INVALID_STATE -> message.add(0x06)
           else -> throw Exception("Not found enum value")
       }
       return message.toByteArray()
    }

    override fun toMessage(): ByteArray {
       val message = mutableListOf<Byte>()
        // The id must come before the payload: TOO_FAR gives the encoded 539 and then 0x05.
        DecodeUtils.shortToBin(getBincoId().toShort()).forEach { message.add(it) }
        toBin().forEach { message.add(it) }
        return message.toByteArray()
    }

    override fun getBincoId() = BINCO_ID

    companion object {
        val BINCO_ID = 539
    }
}
