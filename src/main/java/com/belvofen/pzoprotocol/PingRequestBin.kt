/*
 * Encodes a ping request with ID 510 and no fields; toBin returns an empty array, so toMessage
 * yields only the encoded ID.
 */
package com.belvofen.pzoprotocol

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

class PingRequestBin() : BincoInterface {
    companion object {
        val BINCO_ID = 510
    }

    override fun getBincoId(): Int = BINCO_ID
    /**
     * An empty list gives a zero-length body, not null.
     */
    override fun toBin(): ByteArray {
        val result = mutableListOf<Byte>()
        return result.toByteArray()
    }

    override fun toMessage(): ByteArray {
        val result = mutableListOf<Byte>()
        val bincoIdBytes = DecodeUtils.shortToBin(bincoId.toShort())
        for (byte in bincoIdBytes) result.add(byte)
        val messageBytes = toBin()
        for (byte in messageBytes) result.add(byte)
        return result.toByteArray()
    }
}
