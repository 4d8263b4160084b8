/*
 * Encodes a sell request as traderId then itemId, each through intToBin, and toMessage puts id 259
 * in front.
 */
package com.belvofen.pzoprotocol.items

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

class SellItemRequestBin(
    val traderId: Int,
    val itemId: Int
) : BincoInterface {

    override fun toBin(): ByteArray {
        val res = mutableListOf<Byte>()
        // Field order is part of the format, so the reader must take traderId first and then
        // itemId.
        DecodeUtils.intToBin(traderId).forEach { res.add(it) }
        DecodeUtils.intToBin(itemId).forEach { res.add(it) }
        return res.toByteArray()
    }

    override fun toMessage(): ByteArray {
        val res = mutableListOf<Byte>()
        DecodeUtils.shortToBin(259).forEach { res.add(it) }
        toBin().forEach { res.add(it) }
        return res.toByteArray()
    }

    override fun getBincoId() = BINCO_ID

    companion object {
        val BINCO_ID = 259
    }
}
