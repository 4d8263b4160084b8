/*
 * Encodes a field-less notification: toBin yields an empty array, so the whole message from
 * toMessage is only the short ID 352.
 */
package com.belvofen.pzoprotocol.postal

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils.shortToBin

class NewMessageResponseBin : BincoInterface {
    override fun toBin(): ByteArray {
        // Nothing is appended, so the result has length zero.
        val data = ArrayList<Byte>()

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
        const val BINCO_ID: Int = 352
    }
}
