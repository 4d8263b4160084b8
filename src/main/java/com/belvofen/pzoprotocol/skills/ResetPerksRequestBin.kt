/*
 * Serializes a reset-perks request that has no fields. The message consists only of the type id
 * 625, encoded with DecodeUtils.shortToBin.
 */
package com.belvofen.pzoprotocol.skills

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

class ResetPerksRequestBin(): BincoInterface {

    override fun toBin(): ByteArray {
       val message = mutableListOf<Byte>()
       // The payload is always empty, so toMessage adds no bytes after the id.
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
        val BINCO_ID = 625
    }
}
