/*
 * Serializes a learn-skill request. toBin encodes the skill Int with DecodeUtils.intToBin, and
 * toMessage puts the type id 400 ahead of that payload.
 */
package com.belvofen.pzoprotocol.skills

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

class LearnSkillRequestBin(val skill: Int): BincoInterface {

    override fun toBin(): ByteArray {
       val message = mutableListOf<Byte>()
       // The skill value is passed through unchanged, so skill 7 is sent as intToBin(7).
       DecodeUtils.intToBin(skill).forEach { message.add(it) }
       return message.toByteArray()
    }

    override fun toMessage(): ByteArray {
       val message = mutableListOf<Byte>()
        DecodeUtils.shortToBin(getBincoId().toShort()).forEach { message.add(it) }
        toBin().forEach { message.add(it) }
        return message.toByteArray()
    }

    override fun getBincoId() = BINCO_ID

    companion object {
        val BINCO_ID = 400
    }
}
