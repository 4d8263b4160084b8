/*
 * Encodes a message that has no payload, so its bytes are just id 503 as encoded by shortToBin.
 */
package com.belvofen.pzoprotocol

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

class DisconnectRequestBin() : BincoInterface {
    companion object {
        val BINCO_ID = 503
    }

    override fun getBincoId(): Int {
        return BINCO_ID
    }

    /**
     * Always returns an empty array, so toMessage appends nothing after the id.
     */
    override fun toBin(): ByteArray {
        val byteList = ArrayList<Byte>()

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

}
