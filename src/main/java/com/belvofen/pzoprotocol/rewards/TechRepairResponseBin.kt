/*
 * Encodes a repair outcome as one status byte. toMessage puts the type id 535 ahead of it, encoded
 * with DecodeUtils.shortToBin, so receivers can pick the right decoder.
 */
package com.belvofen.pzoprotocol.rewards

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

enum class TechRepairResponseBin : BincoInterface {
    SUCCESS,
    NO_MONEY,
    NO_TARGET,
    NOT_NEEDED;

    override fun toBin(): ByteArray {
       val message = mutableListOf<Byte>()
       // Codes are set by hand rather than taken from ordinals, so NO_TARGET is always 0x03,
       // whatever the declaration order.
       when (this) {
           SUCCESS -> message.add(0x01)
           NO_MONEY -> message.add(0x02)
           NO_TARGET -> message.add(0x03)
           NOT_NEEDED -> message.add(0x04)
           else -> throw Exception("Not found enum value")
       }
       return message.toByteArray()
    }

    override fun toMessage(): ByteArray {
       val message = mutableListOf<Byte>()
        // For NOT_NEEDED, the message is the encoded 535 followed by the single byte 0x04.
        DecodeUtils.shortToBin(getBincoId().toShort()).forEach { message.add(it) }
        toBin().forEach { message.add(it) }
        return message.toByteArray()
    }

    override fun getBincoId() = BINCO_ID

    companion object {
        val BINCO_ID = 535
    }
}
