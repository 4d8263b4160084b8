/*
 * Encodes a global chat reply with binco id 53. toBin encodes the name and the message separately
 * with stringToBin and joins them, name first, and toMessage puts the short id ahead of both.
 */
package com.belvofen.pzoprotocol.chat

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

class GlobalChatMessageResponseBin(val name: String, val message: String): BincoInterface {
    companion object{
        val BINCO_ID = 53
    }

    override fun getBincoId(): Int = 53

    /**
     * A decoder must read the name before the message.
     */
    override fun toBin() = DecodeUtils.stringToBin(name).toTypedArray().toByteArray() + DecodeUtils.stringToBin(message).toTypedArray().toByteArray()

    override fun toMessage() = DecodeUtils.shortToBin(bincoId.toShort()).toTypedArray().toByteArray() + toBin()
}
