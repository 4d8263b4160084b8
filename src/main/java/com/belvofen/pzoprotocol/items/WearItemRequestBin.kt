/*
 * Encodes a single item id; toBin returns just the int bytes, and toMessage prefixes message id
 * 266 as a short.
 */
package com.belvofen.pzoprotocol.items

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

class WearItemRequestBin(
    val itemId: Int,
) : BincoInterface {
    companion object {
        val BINCO_ID: Int = 266
    }

    override fun toBin(): ByteArray {
        val data: MutableList<Byte> = mutableListOf<Byte>()
        DecodeUtils.intToBin(itemId).forEach { data.add(it) }
        return data.toByteArray()
    }

    /**
     * The header and body are built fresh on each call, so repeated calls return new arrays.
     */
    override fun toMessage(): ByteArray {
        val data: MutableList<Byte> = mutableListOf<Byte>()
        DecodeUtils.shortToBin(BINCO_ID.toShort()).forEach { data.add(it) }
        toBin().forEach { data.add(it) }
        return data.toByteArray()
    }

    override fun getBincoId(): Int {
        return BINCO_ID
    }
}
