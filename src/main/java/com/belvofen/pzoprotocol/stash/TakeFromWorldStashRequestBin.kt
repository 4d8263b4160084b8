/*
 * Builds the bytes of a take-from-stash request. toBin writes stashId and then itemId. toMessage
 * puts BINCO_ID, as a short, ahead of that body.
 */
package com.belvofen.pzoprotocol.stash

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

class TakeFromWorldStashRequestBin(val stashId: Int, val itemId: Int) : BincoInterface {
    override fun getBincoId() = BINCO_ID;

    override fun toBin(): ByteArray {
        val bytesArray = ArrayList<Byte>()

        // Both ids go through intToBin, so only their order tells them apart, and a reader must
        // take stashId first.
        DecodeUtils.intToBin(stashId).forEach { bytesArray.add(it) }
        DecodeUtils.intToBin(itemId).forEach { bytesArray.add(it) }

        return bytesArray.toByteArray()
    }

    override fun toMessage(): ByteArray {
        val bytesArray = ArrayList<Byte>()

        // The value 275 fits in a Short, so toShort keeps it unchanged.
        DecodeUtils.shortToBin(BINCO_ID.toShort()).forEach { bytesArray.add(it) }
        toBin().forEach { bytesArray.add(it) }

        return bytesArray.toByteArray()
    }

    companion object {
        val BINCO_ID = 275
    }
}
