/*
 * Encodes a removal message. The body is just the object id from intToBin, and toMessage puts id
 * 454, as a short, before it.
 */
package com.belvofen.pzoprotocol.states

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

class RemoveObjectFromMapResponseBin(
    val id: Int
) : BincoInterface {
    override fun getBincoId() = BINCO_ID;

    override fun toBin(): ByteArray {
        val bytesArray = ArrayList<Byte>()

        DecodeUtils.intToBin(id).forEach { bytesArray.add(it) }

        return bytesArray.toByteArray()
    }

    override fun toMessage(): ByteArray {
        val bytesArray = ArrayList<Byte>()

        // The value 454 fits in a Short, so toShort keeps it unchanged.
        DecodeUtils.shortToBin(BINCO_ID.toShort()).forEach { bytesArray.add(it) }
        toBin().forEach { bytesArray.add(it) }

        return bytesArray.toByteArray()
    }

    companion object {
        val BINCO_ID = 454
    }
}
