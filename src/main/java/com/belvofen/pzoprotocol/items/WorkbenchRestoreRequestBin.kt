/*
 * Encodes one item id as a request; toMessage writes message id 604 as a short, then the int from
 * toBin.
 */
package com.belvofen.pzoprotocol.items

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

class WorkbenchRestoreRequestBin(
    val itemId: Int,
) : BincoInterface {
    companion object {
        val BINCO_ID: Int = 604
    }

    /**
     * The body has the same layout as the other single-id requests here; only the 604 prefix in
     * toMessage sets it apart.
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
