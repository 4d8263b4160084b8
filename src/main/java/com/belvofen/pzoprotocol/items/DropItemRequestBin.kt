/*
 * Binary form of the drop request, laid out exactly like the destroy request but tagged with type
 * id 252, so only the header tells them apart.
 */
package com.belvofen.pzoprotocol.items

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

class DropItemRequestBin (
    val itemId: Int,
): BincoInterface {
    override fun toBin(): ByteArray {
        val array = mutableListOf<Byte>()
        array.addAll(DecodeUtils.intToBin(itemId).toList())

        return array.toByteArray()
    }

    override fun toMessage(): ByteArray {
        val array = mutableListOf<Byte>()
        // Header comes before the payload; toBin supplies the id bytes.
        array.addAll(DecodeUtils.shortToBin(BINCO_ID.toShort()).toList())
        array.addAll(toBin().toList())

        return array.toByteArray()
    }

    override fun getBincoId(): Int {
        return BINCO_ID
    }

    companion object {
        const val BINCO_ID = 252
    }
}
