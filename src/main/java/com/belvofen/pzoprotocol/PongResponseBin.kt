/*
 * Encodes the pong reply with ID 511 and an empty body, so its full message is the ID bytes alone,
 * mirroring PingRequestBin.
 */
package com.belvofen.pzoprotocol

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

class PongResponseBin() : BincoInterface {
    companion object {
        val BINCO_ID = 511
    }

    override fun getBincoId(): Int = BINCO_ID
    override fun toBin(): ByteArray {
        val result = mutableListOf<Byte>()
        return result.toByteArray()
    }

    /**
     * Same framing as the other messages: the ID first, then the empty toBin result.
     */
    override fun toMessage(): ByteArray {
        val result = mutableListOf<Byte>()
        val bincoIdBytes = DecodeUtils.shortToBin(bincoId.toShort())
        for (byte in bincoIdBytes) result.add(byte)
        val messageBytes = toBin()
        for (byte in messageBytes) result.add(byte)
        return result.toByteArray()
    }
}
