/*
 * Encodes a request to open a stash placed in the world: the body holds only the stash id, and
 * toMessage writes the id 274, encoded as a short, before it.
 */
package com.belvofen.pzoprotocol.stash

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

class OpenWorldStashRequestBin(
    val stashId: Int,
) : BincoInterface {
    override fun toBin(): ByteArray {
        val buffer = mutableListOf<Byte>()
        DecodeUtils.intToBin(stashId).forEach { buffer.add(it) }
        return buffer.toByteArray()
    }

    override fun toMessage(): ByteArray {
        val buffer = mutableListOf<Byte>()
        // 274 fits in a Short, so toShort keeps it unchanged in the header.
        DecodeUtils.shortToBin(BINCO_ID.toShort()).forEach { buffer.add(it) }
        toBin().forEach { buffer.add(it) }
        return buffer.toByteArray()
    }

    companion object {
        val BINCO_ID = 274
    }

    override fun getBincoId(): Int {
        return BINCO_ID
    }
}
