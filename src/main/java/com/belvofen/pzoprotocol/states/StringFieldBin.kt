/*
 * Encodes one numbered String field. toBin writes the field number and then stringToBin's bytes,
 * and toMessage puts id 455, as a short, ahead of that body.
 */
package com.belvofen.pzoprotocol.states

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

class StringFieldBin(
    val field: Int,
    val value: String
) : BincoInterface {
    override fun getBincoId() = BINCO_ID;

    override fun toBin(): ByteArray {
        val bytesArray = ArrayList<Byte>()

        DecodeUtils.intToBin(field).forEach { bytesArray.add(it) }
        DecodeUtils.stringToBin(value).forEach { bytesArray.add(it) }

        return bytesArray.toByteArray()
    }

    override fun toMessage(): ByteArray {
        val bytesArray = ArrayList<Byte>()

        // When this object sits in the fields list of NewObjectResponseBin or
        // SyncFieldsResponseBin, this id-prefixed form is the one embedded.
        DecodeUtils.shortToBin(BINCO_ID.toShort()).forEach { bytesArray.add(it) }
        toBin().forEach { bytesArray.add(it) }

        return bytesArray.toByteArray()
    }

    companion object {
        val BINCO_ID = 455
    }
}
