/*
 * Encodes a global chat history reply with binco id 728, whose payload is the packed lines string.
 * toMessage prefixes the id as a short, and 728 fits without truncation.
 */
package com.belvofen.pzoprotocol.chat

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

class GlobalChatHistoryResponseBin(val packedLines: String): BincoInterface {
    companion object{
        val BINCO_ID = 728
    }

    override fun getBincoId(): Int = 728

    override fun toBin() = DecodeUtils.stringToBin(packedLines).toTypedArray().toByteArray()

    override fun toMessage() = DecodeUtils.shortToBin(bincoId.toShort()).toTypedArray().toByteArray() + toBin()
}
