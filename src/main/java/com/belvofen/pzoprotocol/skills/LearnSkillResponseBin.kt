/*
 * Encodes a learn-skill outcome as one status byte. toMessage puts the type id 401 ahead of it,
 * encoded with DecodeUtils.shortToBin.
 */
package com.belvofen.pzoprotocol.skills

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

enum class LearnSkillResponseBin : BincoInterface {
    SUCCESS,
    NOT_ENOUGH_EXP,
    ALREADY_LEARNED;

    override fun toBin(): ByteArray {
       val message = mutableListOf<Byte>()
       // Codes are assigned explicitly from 0x01 to 0x03, so ALREADY_LEARNED stays 0x03 even if
       // the constants are reordered.
       when (this) {
           SUCCESS -> message.add(0x01)
           NOT_ENOUGH_EXP -> message.add(0x02)
           ALREADY_LEARNED -> message.add(0x03)
           else -> throw Exception("Not found enum value")
       }
       return message.toByteArray()
    }

    override fun toMessage(): ByteArray {
       val message = mutableListOf<Byte>()
        // For NOT_ENOUGH_EXP, the message is the encoded 401 followed by the byte 0x02.
        DecodeUtils.shortToBin(getBincoId().toShort()).forEach { message.add(it) }
        toBin().forEach { message.add(it) }
        return message.toByteArray()
    }

    override fun getBincoId() = BINCO_ID

    companion object {
        val BINCO_ID = 401
    }
}
