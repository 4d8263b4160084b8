/*
 * Serializes a request that carries one map object id; toBin yields only the encoded int, and
 * toMessage puts message id 262, written as a short, in front of it.
 */
package com.belvofen.pzoprotocol.items

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

class UpItemRequestBin(
    val targetMapObject: Int,
) : BincoInterface {
    companion object {
        val BINCO_ID: Int = 262
    }

    override fun toBin(): ByteArray {
        val data: MutableList<Byte> = mutableListOf<Byte>()
        DecodeUtils.intToBin(targetMapObject).forEach { data.add(it) }
        return data.toByteArray()
    }

    /**
     * The order is fixed: id bytes first, then the toBin bytes, so swapping the two steps changes
     * the byte layout.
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
