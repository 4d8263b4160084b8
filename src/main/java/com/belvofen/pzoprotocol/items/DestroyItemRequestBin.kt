/*
 * Builds the binary destroy request: toBin writes only itemId, and toMessage puts the 624 type id
 * in front, so the message is header then id.
 */
package com.belvofen.pzoprotocol.items

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

class DestroyItemRequestBin (
    val itemId: Int,
): BincoInterface {
    override fun toBin(): ByteArray {
        val array = mutableListOf<Byte>()
        array.addAll(DecodeUtils.intToBin(itemId).toList())

        return array.toByteArray()
    }

    override fun toMessage(): ByteArray {
        val array = mutableListOf<Byte>()
        // toShort keeps only the low 16 bits, so any type id must stay within short range.
        array.addAll(DecodeUtils.shortToBin(BINCO_ID.toShort()).toList())
        array.addAll(toBin().toList())

        return array.toByteArray()
    }

    override fun getBincoId(): Int {
        return BINCO_ID
    }

    companion object {
        const val BINCO_ID = 624
    }
}
