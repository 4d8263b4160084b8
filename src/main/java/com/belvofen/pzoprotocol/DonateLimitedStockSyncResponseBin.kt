/*
 * Encodes a single remaining count as a message. Unlike the item variant with id 635, it carries
 * no item code, so the payload is only the intToBin bytes after the id 634.
 */
package com.belvofen.pzoprotocol

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

class DonateLimitedStockSyncResponseBin(remaining: Int) : BincoInterface {
    companion object {
        val BINCO_ID = 634
    }

    override fun getBincoId(): Int {
        return BINCO_ID
    }

    override fun toBin(): ByteArray {
        val byteList = ArrayList<Byte>()
        var binToAppend: ByteArray
        binToAppend = DecodeUtils.intToBin(this.remaining)
        for (byte in binToAppend) byteList.add(byte)

        return byteList.toByteArray()
    }

    override fun toMessage(): ByteArray {
        val byteList = ArrayList<Byte>()
        var binToAppend: ByteArray
        binToAppend = DecodeUtils.shortToBin(getBincoId().toShort())
        for (byte in binToAppend) byteList.add(byte)
        binToAppend = toBin()
        for (byte in binToAppend) byteList.add(byte)
        return byteList.toByteArray()
    }

    /**
     * Initialized at construction from the parameter, so it is set before toBin can read it.
     */
    val remaining: Int =
        remaining
}
