/*
 * Serializes a tournament state request for the binco protocol. toBin writes the stub integer
 * through DecodeUtils, and toMessage puts the binco id 700 in front of those bytes, written as a
 * short.
 */
package com.belvofen.pzoprotocol.tournament

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

class TournamentStateRequestBin(
    val stub: Int,
) : BincoInterface {

    companion object {
        val BINCO_ID = 700
    }

    override fun getBincoId(): Int = BINCO_ID

    override fun toBin(): ByteArray {
        val r = arrayListOf<Byte>()
        r.addAll(DecodeUtils.intToBin(stub).toList())
        return r.toByteArray()
    }

    // Message layout: binco id as a short, followed by the serialized fields
    override fun toMessage(): ByteArray {
        val r = arrayListOf<Byte>()
        // The id 700 fits in a short, so toShort keeps its value.
        r.addAll(DecodeUtils.shortToBin(bincoId.toShort()).toList())
        r.addAll(toBin().toList())
        return r.toByteArray()
    }

}
