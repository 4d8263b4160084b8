/*
 * Encodes the mark-read outcome as one byte behind the short ID 374.
 */
package com.belvofen.pzoprotocol.postal

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils.shortToBin

enum class MarkMailReadResponseBin : BincoInterface {
    SUCCESS,
    NOT_FOUND;

    override fun toBin(): ByteArray {
        val data = ArrayList<Byte>()
        // Wire values are fixed here rather than taken from the ordinal, so SUCCESS is always byte
        // 1 and NOT_FOUND byte 2, even if the constants are reordered.
        when (this) {
            SUCCESS -> data.add(1)
            NOT_FOUND -> data.add(2)
        }
        return data.toByteArray()
    }

    override fun toMessage(): ByteArray {
        val data = ArrayList<Byte>()
        data += shortToBin(BINCO_ID.toShort()).toList()
        data += this.toBin().toList()
        return data.toByteArray()
    }

    companion object {
        const val BINCO_ID: Int = 374
    }

    override fun getBincoId(): Int = BINCO_ID
}
