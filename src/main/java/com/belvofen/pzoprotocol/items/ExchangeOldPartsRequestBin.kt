/*
 * Serializes a trader id, a part type string and a count in that fixed order, then toMessage puts
 * the 747 type id in front.
 */
package com.belvofen.pzoprotocol.items

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

class ExchangeOldPartsRequestBin (
    val traderId: Int,
    val gunpartType: String,
    val count: Int,
): BincoInterface {
    override fun toBin(): ByteArray {
        val array = mutableListOf<Byte>()
        array.addAll(DecodeUtils.intToBin(traderId).toList())
        // The string's byte form comes from DecodeUtils.stringToBin, and a reader must decode the
        // three fields in this same order: int, string, int.
        array.addAll(DecodeUtils.stringToBin(gunpartType).toList())
        array.addAll(DecodeUtils.intToBin(count).toList())

        return array.toByteArray()
    }

    override fun toMessage(): ByteArray {
        val array = mutableListOf<Byte>()
        array.addAll(DecodeUtils.shortToBin(BINCO_ID.toShort()).toList())
        array.addAll(toBin().toList())

        return array.toByteArray()
    }

    override fun getBincoId(): Int {
        return BINCO_ID
    }

    companion object {
        const val BINCO_ID = 747
    }
}
