/*
 * Encodes a list of item ids as a count-prefixed sequence of ints, and toMessage puts the 253 type
 * id in front.
 */
package com.belvofen.pzoprotocol.items

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

class DropItemResponseBin (
    val itemsId: List<Int>,
): BincoInterface {
    override fun toBin(): ByteArray {
        val array = mutableListOf<Byte>()

        // The size goes first so a reader knows how many ints follow; for [7, 9] it writes 2, 7,
        // 9, and an empty list writes only 0.
        array.addAll(DecodeUtils.intToBin(itemsId.size).toList())
        for (value in itemsId) {
            array.addAll(DecodeUtils.intToBin(value).toList())
        }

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
        const val BINCO_ID = 253
    }
}
