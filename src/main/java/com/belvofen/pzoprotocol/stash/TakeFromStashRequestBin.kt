/*
 * Encodes a request to take an item from a stash: toBin writes the item id and then the stash
 * channel, and toMessage adds the id 272, encoded as a short.
 */
package com.belvofen.pzoprotocol.stash

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

class TakeFromStashRequestBin(
    val itemId: Int,
    val stashChannel: Int,
) : BincoInterface {
    override fun toBin(): ByteArray {
        val buffer = mutableListOf<Byte>()
        DecodeUtils.intToBin(itemId).forEach { buffer.add(it) }
        DecodeUtils.intToBin(stashChannel).forEach { buffer.add(it) }
        return buffer.toByteArray()
    }

    override fun toMessage(): ByteArray {
        val buffer = mutableListOf<Byte>()
        // This body has the same layout as PutToStashRequestBin's, two ints, so only this header
        // id tells the two messages apart.
        DecodeUtils.shortToBin(BINCO_ID.toShort()).forEach { buffer.add(it) }
        toBin().forEach { buffer.add(it) }
        return buffer.toByteArray()
    }

    companion object {
        val BINCO_ID = 272
    }

    override fun getBincoId(): Int {
        return BINCO_ID
    }
}
