/*
 * Encodes a global chat history request with binco id 727. Its payload is empty, so toMessage
 * yields only the id's short bytes.
 */
package com.belvofen.pzoprotocol.chat

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

class GlobalChatHistoryRequestBin: BincoInterface {
    companion object{
        val BINCO_ID = 727
    }

    override fun getBincoId(): Int = 727

    override fun toBin() = byteArrayOf()

    override fun toMessage() = DecodeUtils.shortToBin(bincoId.toShort()).toTypedArray().toByteArray() + toBin()
}
