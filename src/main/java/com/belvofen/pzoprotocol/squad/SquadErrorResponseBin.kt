/*
 * Encodes the error reply to squad requests, with id 326. The payload is only the message string,
 * and toMessage puts the id in front of it.
 */
package com.belvofen.pzoprotocol.squad

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

class SquadErrorResponseBin(
    val message: String,
):BincoInterface {
    companion object {
        val BINCO_ID: Int =326
    }


    override fun getBincoId(): Int = Companion.BINCO_ID

    override fun toBin(): ByteArray {
        val bytes = arrayListOf<Byte>()
        DecodeUtils.stringToBin(message).forEach { bytes.add(it) }
        return bytes.toByteArray()
    }

    override fun toMessage(): ByteArray {
        val bytes = arrayListOf<Byte>()
        // toShort keeps the low 16 bits; 326 fits, so the header carries it unchanged.
        DecodeUtils.shortToBin(Companion.BINCO_ID.toShort()).forEach { bytes.add(it) }
        toBin().forEach { bytes.add(it) }
        return bytes.toByteArray()
    }

}
