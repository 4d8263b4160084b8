/*
 * Encodes a write-chat-message reply with binco id 56. toBin writes the id field with intToBin,
 * and toMessage puts the binco id, narrowed to a short, ahead of it.
 */
package com.belvofen.pzoprotocol.chat

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

class OnWriteChatMessageResponseBin(val id: Int): BincoInterface {
    companion object{
        val BINCO_ID = 56
    }

    override fun getBincoId(): Int = 56

    override fun toBin() = DecodeUtils.intToBin(id).toTypedArray().toByteArray()

    /**
     * toShort keeps only the low 16 bits, so a binco id must stay within 32767.
     */
    override fun toMessage() = DecodeUtils.shortToBin(bincoId.toShort()).toTypedArray().toByteArray() + toBin()
}
