/*
 * Encodable form of the two-value outcome: each constant writes exactly one byte in toBin, and
 * toMessage puts type id 524, as a short, in front of it.
 */
package com.belvofen.pzoprotocol

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

enum class UdpBindResponseBin : BincoInterface {
    SUCCESS,
    INVALID,
    ;

    override fun toBin(): ByteArray {
        val arr =
            ArrayList<Byte>().apply {
                // SUCCESS is written as 1 and INVALID as 2, so neither maps to byte 0, and a
                // decoder must use the same pairing.
                when (this@UdpBindResponseBin) {
                    SUCCESS -> add(1.toByte())
                    INVALID -> add(2.toByte())
                    else -> throw Exception("Not found enum value")
                }
            }
        return arr.toByteArray()
    }

    override fun toMessage(): ByteArray {
        val arr =
            ArrayList<Byte>().apply {
                DecodeUtils.shortToBin(UdpBindResponseBin.BINCO_ID.toShort()).forEach { add(it) }
                this@UdpBindResponseBin.toBin().forEach { add(it) }
            }
        return arr.toByteArray()
    }

    override fun getBincoId(): Int = UdpBindResponseBin.BINCO_ID

    companion object {
        const val BINCO_ID = 524
    }
}
