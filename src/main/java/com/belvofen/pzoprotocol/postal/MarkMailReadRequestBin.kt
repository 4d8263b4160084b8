/*
 * Encodes a mark-read request whose body is just the mail id, with toMessage placing ID 373 as a
 * short before it.
 */
package com.belvofen.pzoprotocol.postal

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils.intToBin
import com.belvofen.binco.DecodeUtils.shortToBin

class MarkMailReadRequestBin(
    val mailId: Int
) : BincoInterface {
    override fun toBin(): ByteArray {
        val data = ArrayList<Byte>()
        data += intToBin(mailId).toList()
        return data.toByteArray()
    }

    override fun toMessage(): ByteArray {
        val data = ArrayList<Byte>()
        // The ID goes first so the receiver can choose a decoder before reading the body.
        data += shortToBin(BINCO_ID.toShort()).toList()
        data += this.toBin().toList()
        return data.toByteArray()
    }

    companion object {
        const val BINCO_ID: Int = 373
    }

    override fun getBincoId(): Int = BINCO_ID
}
