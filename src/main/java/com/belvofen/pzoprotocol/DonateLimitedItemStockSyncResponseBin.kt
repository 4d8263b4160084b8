/*
 * Encodes one item's remaining count as a message. toBin writes the itemCode string and then the
 * remaining int, and toMessage puts the id 635 in front.
 */
package com.belvofen.pzoprotocol

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

class DonateLimitedItemStockSyncResponseBin(itemCode: String, remaining: Int) : BincoInterface {
    companion object {
        val BINCO_ID = 635
    }

    override fun getBincoId(): Int {
        return BINCO_ID
    }

    override fun toBin(): ByteArray {
        val byteList = ArrayList<Byte>()
        var binToAppend: ByteArray
        binToAppend = DecodeUtils.stringToBin(this.itemCode)
        for (byte in binToAppend) byteList.add(byte)
        binToAppend = DecodeUtils.intToBin(this.remaining)
        for (byte in binToAppend) byteList.add(byte)

        return byteList.toByteArray()
    }

    override fun toMessage(): ByteArray {
        val byteList = ArrayList<Byte>()
        var binToAppend: ByteArray
        // 635 is well inside Short range, so the id survives toShort unchanged; it sits one above
        // the 634 used by DonateLimitedStockSyncResponseBin.
        binToAppend = DecodeUtils.shortToBin(getBincoId().toShort())
        for (byte in binToAppend) byteList.add(byte)
        binToAppend = toBin()
        for (byte in binToAppend) byteList.add(byte)
        return byteList.toByteArray()
    }

    val itemCode: String =
        itemCode
    val remaining: Int =
        remaining
}
