/*
 * Encodes a split request as itemId followed by splitCount, both through intToBin, and toMessage
 * puts id 280 ahead of that payload.
 */
package com.belvofen.pzoprotocol.items

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

class SplitItemRequestBin(
    val itemId: Int,
    val splitCount: Int
) : BincoInterface {

    override fun toBin(): ByteArray {
        val res = mutableListOf<Byte>()
        DecodeUtils.intToBin(itemId).forEach { res.add(it) }
        DecodeUtils.intToBin(splitCount).forEach { res.add(it) }
        return res.toByteArray()
    }

    override fun toMessage(): ByteArray {
        val res = mutableListOf<Byte>()
        // 280 must stay equal to BINCO_ID, while the split reply uses the separate id 281.
        DecodeUtils.shortToBin(280).forEach { res.add(it) }
        toBin().forEach { res.add(it) }
        return res.toByteArray()
    }

    override fun getBincoId() = BINCO_ID

    companion object {
        val BINCO_ID = 280
    }
}
