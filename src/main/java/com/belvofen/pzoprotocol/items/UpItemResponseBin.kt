/*
 * Encodes an item response made of an id, a type string, a count and bullets; toBin writes the
 * fields in declaration order, and toMessage puts message id 263, written as a short, in front.
 */
package com.belvofen.pzoprotocol.items

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

class UpItemResponseBin(
    val id: Int,
    val typeItem: String,
    val count: Int,
    val bullets: Int,
) : BincoInterface {
    companion object {
        val BINCO_ID: Int = 263
    }

    /**
     * The field order id, typeItem, count, bullets is the byte layout a reader must follow; the
     * string's byte form comes from DecodeUtils.stringToBin.
     */
    override fun toBin(): ByteArray {
        val data: MutableList<Byte> = mutableListOf<Byte>()
        DecodeUtils.intToBin(id).forEach { data.add(it) }
        DecodeUtils.stringToBin(typeItem).forEach { data.add(it) }
        DecodeUtils.intToBin(count).forEach { data.add(it) }
        DecodeUtils.intToBin(bullets).forEach { data.add(it) }
        return data.toByteArray()
    }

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
