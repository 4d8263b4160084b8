/*
 * Encodes a world stash sync reply: toBin writes the stash id, the item count and each item's own
 * toBin bytes in list order, and toMessage places the id 276, encoded as a short, in front.
 */
package com.belvofen.pzoprotocol.stash

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils
import com.belvofen.pzoprotocol.items.ItemBin

class SyncWorldStashResponseBin(
    val stashId: Int,
    val items: List<ItemBin>,
) : BincoInterface {
    override fun toBin(): ByteArray {
        val buffer = mutableListOf<Byte>()
        DecodeUtils.intToBin(stashId).forEach { buffer.add(it) }
        // With an empty list only a zero count follows, so the body is then just the stash id and
        // the count.
        DecodeUtils.intToBin(items.size).forEach { buffer.add(it) }
        for (bin in items) {
            bin.toBin().forEach { buffer.add(it) }
        }
        return buffer.toByteArray()
    }

    override fun toMessage(): ByteArray {
        val buffer = mutableListOf<Byte>()
        DecodeUtils.shortToBin(BINCO_ID.toShort()).forEach { buffer.add(it) }
        toBin().forEach { buffer.add(it) }
        return buffer.toByteArray()
    }

    companion object {
        val BINCO_ID = 276
    }

    override fun getBincoId(): Int {
        return BINCO_ID
    }
}
