/*
 * Encodes a single item id as a request; toBin holds only that int, and toMessage places message
 * id 265, written as a short, in front of it.
 */
package com.belvofen.pzoprotocol.items

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

class UseItemToHimselfRequestBin(
    val itemId: Int,
) : BincoInterface {
    companion object {
        val BINCO_ID: Int = 265
    }

    /**
     * The body has no header, so its bytes match those of other one-int bodies for the same value.
     */
    override fun toBin(): ByteArray {
        val data: MutableList<Byte> = mutableListOf<Byte>()
        DecodeUtils.intToBin(itemId).forEach { data.add(it) }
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
