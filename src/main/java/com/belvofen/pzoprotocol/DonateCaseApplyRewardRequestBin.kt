/*
 * Encodes a payload-free message, so toMessage yields only the shortToBin form of id 522.
 */
package com.belvofen.pzoprotocol

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

class DonateCaseApplyRewardRequestBin() : BincoInterface {
    companion object {
        val BINCO_ID = 522
    }

    override fun getBincoId(): Int {
        return BINCO_ID
    }

    /**
     * Returns an empty array; adding fields here changes the bytes this message carries after its
     * id.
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
