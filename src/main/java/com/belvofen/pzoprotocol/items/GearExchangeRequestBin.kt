/*
 * Encodes a gear exchange request as the category string followed by the index int, both through
 * DecodeUtils, and toMessage puts the id 638, narrowed to a short, ahead of that body. The order
 * of the appends in toBin is the wire order.
 */
package com.belvofen.pzoprotocol.items

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

class GearExchangeRequestBin(
        val category: String,
        val index: Int
): BincoInterface {
    override fun getBincoId(): Int = BINCO_ID

    override fun toBin(): ByteArray {
        val returne = mutableListOf<Byte>()
        returne.addAll(DecodeUtils.stringToBin(category).toList())
        returne.addAll(DecodeUtils.intToBin(index).toList())
        return returne.toByteArray()
    }

    override fun toMessage(): ByteArray {
        val returne = mutableListOf<Byte>()
        returne.addAll(DecodeUtils.shortToBin(bincoId.toShort()).toList())
        returne.addAll(toBin().toList())
        return returne.toByteArray()
    }

    companion object {
        const val BINCO_ID = 638
    }
}
