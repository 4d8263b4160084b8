/*
 * Encodes a request holding one string token: the body is the token as written by
 * DecodeUtils.stringToBin, and toMessage puts type id 519, as a short, in front.
 */
package com.belvofen.pzoprotocol

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

class UdpBindRequestBin(
    val token: String,
) : BincoInterface {
    override fun toBin(): ByteArray {
        val arr =
            ArrayList<Byte>().apply {
                DecodeUtils.stringToBin(token).forEach { add(it) }
            }
        return arr.toByteArray()
    }

    override fun toMessage(): ByteArray {
        val arr =
            ArrayList<Byte>().apply {
                // The id is declared as Int but is narrowed to a short here, and 519 fits within
                // that range.
                DecodeUtils.shortToBin(UdpBindRequestBin.BINCO_ID.toShort()).forEach { add(it) }
                this@UdpBindRequestBin.toBin().forEach { add(it) }
            }
        return arr.toByteArray()
    }

    override fun getBincoId(): Int = UdpBindRequestBin.BINCO_ID

    companion object {
        const val BINCO_ID = 519
    }
}
