/*
 * Encodes an apply-reward reply made of a boolean, a string and an int. toBin writes them as ok,
 * message, donatMoney, and toMessage puts the id 523 in front.
 */
package com.belvofen.pzoprotocol

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

class DonateCaseApplyRewardResponseBin(ok: Boolean, message: String, donatMoney: Int) : BincoInterface {
    companion object {
        val BINCO_ID = 523
    }

    override fun getBincoId(): Int {
        return BINCO_ID
    }

    /**
     * This order puts message before donatMoney, unlike DonateBuyResponseBin, where donatMoney
     * follows ok directly, so decoders for the two ids cannot share a field sequence.
     */
    override fun toBin(): ByteArray {
        val byteList = ArrayList<Byte>()
        var binToAppend: ByteArray
        binToAppend = DecodeUtils.boolToBin(this.ok)
        for (byte in binToAppend) byteList.add(byte)
        binToAppend = DecodeUtils.stringToBin(this.message)
        for (byte in binToAppend) byteList.add(byte)
        binToAppend = DecodeUtils.intToBin(this.donatMoney)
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

    val ok: Boolean =
        ok
    val message: String =
        message
    val donatMoney: Int =
        donatMoney
}
