/*
 * Encodes a weather response: toBin writes the rain flag and then the night float, and toMessage
 * puts type id 508, as a short, in front.
 */
package com.belvofen.pzoprotocol

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

class WeatherStateResponseBin(
    val rain: Boolean,
    val night: Float,
) : BincoInterface {
    override fun toBin(): ByteArray {
        val arr =
            ArrayList<Byte>().apply {
                // The field order is fixed with rain before night, so a decoder must read them in
                // this same order.
                DecodeUtils.boolToBin(rain).forEach { add(it) }
                DecodeUtils.floatToBin(night).forEach { add(it) }
            }
        return arr.toByteArray()
    }

    override fun toMessage(): ByteArray {
        val arr =
            ArrayList<Byte>().apply {
                DecodeUtils.shortToBin(BINCO_ID.toShort()).forEach { add(it) }
                this@WeatherStateResponseBin.toBin().forEach { add(it) }
            }
        return arr.toByteArray()
    }

    override fun getBincoId(): Int = BINCO_ID

    companion object {
        const val BINCO_ID = 508
    }
}
