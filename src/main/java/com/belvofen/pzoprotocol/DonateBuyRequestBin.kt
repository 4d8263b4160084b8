/*
 * Encodes a request made of two strings, type then code, into bytes; toMessage prepends the id 520
 * to the toBin output.
 */
package com.belvofen.pzoprotocol

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

class DonateBuyRequestBin(type: String, code: String) : BincoInterface {
    companion object {
        val BINCO_ID = 520
    }

    override fun getBincoId(): Int {
        return BINCO_ID
    }

    /**
     * Field order is the wire order: a decoder has to read type before code, and swapping these
     * two calls would swap the strings the reader sees.
     */
    override fun toBin(): ByteArray {
        val byteList = ArrayList<Byte>()
        var binToAppend: ByteArray
        binToAppend = DecodeUtils.stringToBin(this.type)
        for (byte in binToAppend) byteList.add(byte)
        binToAppend = DecodeUtils.stringToBin(this.code)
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

    val type: String =
        type
    val code: String =
        code
}
