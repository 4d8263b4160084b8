/*
 * Serializes an int serverVersion and a string downloadUrl into bytes. toBin writes the version
 * first and the URL second, and toMessage puts the id from getBincoId in front of that payload. A
 * reader must therefore consume the id, then the int, then the string, in that order.
 */
package com.belvofen.pzoprotocol

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

class ConnectVersionMismatchBin(val serverVersion: Int, val downloadUrl: String) : BincoInterface {
    companion object {
        val BINCO_ID = 528
    }

    override fun getBincoId(): Int {
        return BINCO_ID
    }

    override fun toBin(): ByteArray {
        val byteList = ArrayList<Byte>()
        var binToAppend: ByteArray
        binToAppend = DecodeUtils.intToBin(serverVersion)
        for (byte in binToAppend) byteList.add(byte)
        binToAppend = DecodeUtils.stringToBin(downloadUrl)
        for (byte in binToAppend) byteList.add(byte)

        return byteList.toByteArray()
    }

    override fun toMessage(): ByteArray {
        val byteList = ArrayList<Byte>()
        var binToAppend: ByteArray
        // 528 is below the Short maximum of 32767, so toShort keeps the id unchanged before
        // shortToBin encodes it.
        binToAppend = DecodeUtils.shortToBin(getBincoId().toShort())
        for (byte in binToAppend) byteList.add(byte)
        binToAppend = toBin()
        for (byte in binToAppend) byteList.add(byte)
        return byteList.toByteArray()
    }
}
