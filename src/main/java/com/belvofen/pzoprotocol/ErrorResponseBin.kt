/*
 * Encodes an error reply with no payload. toMessage returns only the shortToBin bytes of id 504,
 * so the id alone distinguishes this message.
 */
package com.belvofen.pzoprotocol

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

class ErrorResponseBin() : BincoInterface {
    companion object {
        val BINCO_ID = 504
    }

    override fun getBincoId(): Int {
        return BINCO_ID
    }

    /**
     * Returns an empty array, so the message is exactly as long as the encoded id.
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
