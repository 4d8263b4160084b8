/*
 * Encodes a reset-perks outcome as one status byte. toMessage puts the type id 626 ahead of it,
 * encoded with DecodeUtils.shortToBin.
 */
package com.belvofen.pzoprotocol.skills

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

enum class ResetPerksResponseBin : BincoInterface {
    SUCCESS,
    COOLDOWN,
    NOTHING_TO_RESET;

    override fun toBin(): ByteArray {
       val message = mutableListOf<Byte>()
       // Codes are fixed by hand from 0x01 to 0x03, so COOLDOWN is always 0x02, regardless of
       // declaration order.
       when (this) {
           SUCCESS -> message.add(0x01)
           COOLDOWN -> message.add(0x02)
           NOTHING_TO_RESET -> message.add(0x03)
           else -> throw Exception("Not found enum value")
       }
       return message.toByteArray()
    }

    override fun toMessage(): ByteArray {
       val message = mutableListOf<Byte>()
        // For NOTHING_TO_RESET, the message is the encoded 626 followed by the byte 0x03.
        DecodeUtils.shortToBin(getBincoId().toShort()).forEach { message.add(it) }
        toBin().forEach { message.add(it) }
        return message.toByteArray()
    }

    override fun getBincoId() = BINCO_ID

    companion object {
        val BINCO_ID = 626
    }
}
