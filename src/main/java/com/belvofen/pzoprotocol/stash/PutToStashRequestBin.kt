/*
 * Encodes a request to put an item into a stash: toBin writes the item id and then the stash
 * channel, and toMessage adds the id 271, encoded as a short, in front.
 */
package com.belvofen.pzoprotocol.stash

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

class PutToStashRequestBin(
    val itemId: Int,
    val stashChannel: Int,
) : BincoInterface {
    override fun toBin(): ByteArray {
        val buffer = mutableListOf<Byte>()
        // A reader must take the item id before the channel; both are ints, so swapping them would
        // decode without error and give wrong values.
        DecodeUtils.intToBin(itemId).forEach { buffer.add(it) }
        DecodeUtils.intToBin(stashChannel).forEach { buffer.add(it) }
        return buffer.toByteArray()
    }

    override fun toMessage(): ByteArray {
        val buffer = mutableListOf<Byte>()
        DecodeUtils.shortToBin(BINCO_ID.toShort()).forEach { buffer.add(it) }
        toBin().forEach { buffer.add(it) }
        return buffer.toByteArray()
    }

    companion object {
        val BINCO_ID = 271
    }

    override fun getBincoId(): Int {
        return BINCO_ID
    }
}
