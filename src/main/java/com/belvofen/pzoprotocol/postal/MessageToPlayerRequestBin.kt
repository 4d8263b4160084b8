/*
 * Encodes a message sent to a named player as two strings, player then text, behind the short ID
 * 350 that toMessage adds.
 */
package com.belvofen.pzoprotocol.postal

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils.shortToBin
import com.belvofen.binco.DecodeUtils.stringToBin

class MessageToPlayerRequestBin(
    val player: String,
    val text: String,
) : BincoInterface {
    override fun toBin(): ByteArray {
        val data = ArrayList<Byte>()

        // The player must precede the text, and both go through stringToBin, so a reader has to
        // decode them in this same order.
        data += stringToBin(player).toList()
        data += stringToBin(text).toList()

        return data.toByteArray()
    }

    override fun toMessage(): ByteArray {
        val data = ArrayList<Byte>()
        data += shortToBin(BINCO_ID.toShort()).toList()
        data += this.toBin().toList()
        return data.toByteArray()
    }

    override fun getBincoId(): Int = BINCO_ID

    companion object {
        const val BINCO_ID: Int = 350
    }
}
