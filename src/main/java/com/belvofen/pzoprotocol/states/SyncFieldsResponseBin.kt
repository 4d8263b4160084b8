/*
 * Encodes a field-sync message. toBin writes the id, the nonce, a field count and then each
 * field's complete message. toMessage puts id 457, as a short, in front.
 */
package com.belvofen.pzoprotocol.states

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

class SyncFieldsResponseBin(
    val id: Int,
    val nonce: Int,
    val fields: List<BincoInterface>
) : BincoInterface {
    override fun getBincoId() = BINCO_ID;

    override fun toBin(): ByteArray {
        val bytesArray = ArrayList<Byte>()

        DecodeUtils.intToBin(id).forEach { bytesArray.add(it) }
        DecodeUtils.intToBin(nonce).forEach { bytesArray.add(it) }
        // The count comes before the elements. An empty list writes only the count 0.
        DecodeUtils.intToBin(fields.size).forEach { bytesArray.add(it) }
        // Each element is written with toMessage, so every nested field carries its own id ahead
        // of its body.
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
        val BINCO_ID = 457
    }
}
