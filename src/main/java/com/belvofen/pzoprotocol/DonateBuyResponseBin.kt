/*
 * Encodes a reply of eight values (a boolean, an int, two strings and four ints) into one byte
 * array. The constructor copies each parameter into a same-named property declared at the bottom.
 * toBin writes those properties in a fixed order, and toMessage prefixes the id 521. toBin itself
 * writes no field names between the values, so a decoder must follow exactly that order.
 */
package com.belvofen.pzoprotocol

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

class DonateBuyResponseBin(
    ok: Boolean,
    donatMoney: Int,
    message: String,
    rewardItemType: String,
    rewardCount: Int,
    rewardOutcomeIndex: Int,
    donateLimitedMaskhalatRemaining: Int,
    donateLimitedMosinka9mayRemaining: Int
) : BincoInterface {
    companion object {
        val BINCO_ID = 521
    }

    override fun getBincoId(): Int {
        return BINCO_ID
    }

    /**
     * Order: ok, donatMoney, message, rewardItemType, rewardCount, rewardOutcomeIndex, then the
     * two donateLimited counts. This differs from DonateCaseApplyRewardResponseBin, which puts
     * message before donatMoney.
     */
    override fun toBin(): ByteArray {
        val byteList = ArrayList<Byte>()
        var binToAppend: ByteArray
        binToAppend = DecodeUtils.boolToBin(this.ok)
        for (byte in binToAppend) byteList.add(byte)
        binToAppend = DecodeUtils.intToBin(this.donatMoney)
        for (byte in binToAppend) byteList.add(byte)
        binToAppend = DecodeUtils.stringToBin(this.message)
        for (byte in binToAppend) byteList.add(byte)
        binToAppend = DecodeUtils.stringToBin(this.rewardItemType)
        for (byte in binToAppend) byteList.add(byte)
        binToAppend = DecodeUtils.intToBin(this.rewardCount)
        for (byte in binToAppend) byteList.add(byte)
        binToAppend = DecodeUtils.intToBin(this.rewardOutcomeIndex)
        for (byte in binToAppend) byteList.add(byte)
        binToAppend = DecodeUtils.intToBin(this.donateLimitedMaskhalatRemaining)
        for (byte in binToAppend) byteList.add(byte)
        binToAppend = DecodeUtils.intToBin(this.donateLimitedMosinka9mayRemaining)
        for (byte in binToAppend) byteList.add(byte)

        return byteList.toByteArray()
    }

    override fun toMessage(): ByteArray {
        val byteList = ArrayList<Byte>()
        var binToAppend: ByteArray
        // 521 lies within Short range, so toShort leaves the id intact; an id above 32767 would
        // wrap to a negative short.
        binToAppend = DecodeUtils.shortToBin(getBincoId().toShort())
        for (byte in binToAppend) byteList.add(byte)
        binToAppend = toBin()
        for (byte in binToAppend) byteList.add(byte)
        return byteList.toByteArray()
    }

    val ok: Boolean =
        ok
    val donatMoney: Int =
        donatMoney
    val message: String =
        message
    val rewardItemType: String =
        rewardItemType
    val rewardCount: Int =
        rewardCount
    val rewardOutcomeIndex: Int =
        rewardOutcomeIndex
    val donateLimitedMaskhalatRemaining: Int =
        donateLimitedMaskhalatRemaining
    val donateLimitedMosinka9mayRemaining: Int =
        donateLimitedMosinka9mayRemaining
}
