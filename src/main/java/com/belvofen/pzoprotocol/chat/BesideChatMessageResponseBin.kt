/*
 * Encodes a beside-chat reply with binco id 51. toBin writes the int map object id first and then
 * the text, and toMessage puts the short id ahead of both.
 */
package com.belvofen.pzoprotocol.chat

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

class BesideChatMessageResponseBin(val mapObjectId: Int, val text: String): BincoInterface {
    companion object{
        val BINCO_ID = 51
    }

    override fun getBincoId(): Int = 51

    /**
     * A decoder must read the fields in this same order: int first, then string.
     */
    override fun toBin() = DecodeUtils.intToBin(mapObjectId).toTypedArray().toByteArray() + DecodeUtils.stringToBin(text).toTypedArray().toByteArray()

    override fun toMessage() = DecodeUtils.shortToBin(bincoId.toShort()).toTypedArray().toByteArray() + toBin()
}
