/*
 * Encodes a beside-chat request with binco id 50. toBin gives the text's bytes, and toMessage puts
 * the id, narrowed to a short, ahead of them.
 */
package com.belvofen.pzoprotocol.chat

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

class BesideChatMessageRequestBin(val text: String): BincoInterface {
    companion object{
        val BINCO_ID = 50
    }

    /**
     * Returns the same literal as BINCO_ID, so changing one means changing both.
     */
    override fun getBincoId(): Int = 50

    override fun toBin() = DecodeUtils.stringToBin(text).toTypedArray().toByteArray()

    override fun toMessage() = DecodeUtils.shortToBin(bincoId.toShort()).toTypedArray().toByteArray() + toBin()
}
