/*
 * Encodes a write-chat-message request with binco id 55. Its payload is empty, so toMessage yields
 * only the id's short bytes.
 */
package com.belvofen.pzoprotocol.chat

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

class OnWriteChatMessageRequestBin: BincoInterface {
    companion object{
        val BINCO_ID = 55
    }

    override fun getBincoId(): Int = 55

    override fun toBin() = byteArrayOf()

    override fun toMessage() = DecodeUtils.shortToBin(bincoId.toShort()).toTypedArray().toByteArray() + toBin()
}
