/*
 * Encodes a stash sync reply: toBin writes the item count, then each item's own toBin bytes in
 * list order, then the slot capacity, and toMessage adds the id 273, encoded as a short, in front.
 */
package com.belvofen.pzoprotocol.stash

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils
import com.belvofen.pzoprotocol.items.ItemBin

class SyncStashResponseBin(
    val items: List<ItemBin>,
    val maxSlots: Int,
) : BincoInterface {
    override fun toBin(): ByteArray {
        val buffer = mutableListOf<Byte>()
        DecodeUtils.intToBin(items.size).forEach { buffer.add(it) }
        for (bin in items) {
            bin.toBin().forEach { buffer.add(it) }
        }
        // maxSlots comes after the items, so a reader can reach it only after decoding every item.
        DecodeUtils.intToBin(maxSlots).forEach { buffer.add(it) }
        return buffer.toByteArray()
    }

    override fun toMessage(): ByteArray {
        val buffer = mutableListOf<Byte>()
        DecodeUtils.shortToBin(BINCO_ID.toShort()).forEach { buffer.add(it) }
        toBin().forEach { buffer.add(it) }
        return buffer.toByteArray()
    }

    companion object {
        val BINCO_ID = 273
    }

    override fun getBincoId(): Int {
        return BINCO_ID
    }
}
