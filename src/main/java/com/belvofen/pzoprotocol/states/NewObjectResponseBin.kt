/*
 * Encodes a new-object message. toBin writes the object id, the type string, a field count and
 * then every field's complete message. toMessage puts id 453, as a short, in front.
 */
package com.belvofen.pzoprotocol.states

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

class NewObjectResponseBin(
    val id: Int,
    val type: String,
    val fields: List<BincoInterface>
) : BincoInterface {
    override fun getBincoId() = BINCO_ID;

    override fun toBin(): ByteArray {
        val bytesArray = ArrayList<Byte>()

        DecodeUtils.intToBin(id).forEach { bytesArray.add(it) }
        DecodeUtils.stringToBin(type).forEach { bytesArray.add(it) }
        // The count comes before the elements. For an empty list, only the count 0 is written.
        DecodeUtils.intToBin(fields.size).forEach { bytesArray.add(it) }
        // Each element is written with toMessage, not toBin, so every nested field carries its own
        // id ahead of its body.
        fields.forEach { field -> field.toMessage().forEach { bytesArray.add(it) } }

        return bytesArray.toByteArray()
    }

    override fun toMessage(): ByteArray {
        val bytesArray = ArrayList<Byte>()

        DecodeUtils.shortToBin(BINCO_ID.toShort()).forEach { bytesArray.add(it) }
        toBin().forEach { bytesArray.add(it) }

        return bytesArray.toByteArray()
    }

    companion object {
        val BINCO_ID = 453
    }
}
