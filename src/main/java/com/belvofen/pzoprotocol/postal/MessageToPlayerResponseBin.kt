/*
 * Encodes the send outcome as a single byte behind the short ID 351.
 */
package com.belvofen.pzoprotocol.postal

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils.shortToBin

enum class MessageToPlayerResponseBin : BincoInterface {
    SUCCESS,
    USER_NOT_FOUND;

    override fun toBin(): ByteArray {
        val data = ArrayList<Byte>()

        // Byte values are explicit rather than ordinals: SUCCESS writes 1 and USER_NOT_FOUND
        // writes 2, so reordering the constants keeps these codes.
        when (this) {
            SUCCESS -> data.add(1)
            USER_NOT_FOUND -> data.add(2)
        }

        return data.toByteArray()
    }

    override fun toMessage(): ByteArray {
        val data = ArrayList<Byte>()
        data += shortToBin(BINCO_ID.toShort()).toList()
        data += this.toBin().toList()
        return data.toByteArray()
    }

    override fun getBincoId(): Int =  BINCO_ID

    companion object {
        const val BINCO_ID: Int = 351
    }
}
