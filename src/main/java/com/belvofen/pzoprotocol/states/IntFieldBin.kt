/*
 * Encodes one numbered Int field. toBin writes the field number and then the value, and toMessage
 * puts id 452, as a short, ahead of that body.
 */
package com.belvofen.pzoprotocol.states

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

class IntFieldBin(
    val field: Int,
    val value: Int
) : BincoInterface {
    override fun getBincoId() = BINCO_ID;

    override fun toBin(): ByteArray {
        val bytesArray = ArrayList<Byte>()

        // Field and value both go through intToBin, so only their order separates them in the
        // body.
        DecodeUtils.intToBin(field).forEach { bytesArray.add(it) }
        DecodeUtils.intToBin(value).forEach { bytesArray.add(it) }

        return bytesArray.toByteArray()
    }

    override fun toMessage(): ByteArray {
        val bytesArray = ArrayList<Byte>()

        DecodeUtils.shortToBin(BINCO_ID.toShort()).forEach { bytesArray.add(it) }
        toBin().forEach { bytesArray.add(it) }

        return bytesArray.toByteArray()
    }

    companion object {
        val BINCO_ID = 452
    }
}
