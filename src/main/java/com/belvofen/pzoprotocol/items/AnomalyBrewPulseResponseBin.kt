/*
 * Serializes an anomaly brew pulse result. toBin writes x, then y, then success through
 * DecodeUtils, and toMessage puts the short id 734 in front.
 */
package com.belvofen.pzoprotocol.items

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

class AnomalyBrewPulseResponseBin(
        val x: Float,
        val y: Float,
        val success: Boolean
) : BincoInterface {

    override fun getBincoId(): Int = BINCO_ID

    override fun toBin(): ByteArray {
        val result = mutableListOf<Byte>()
        DecodeUtils.floatToBin(x).forEach { result.add(it) }
        DecodeUtils.floatToBin(y).forEach { result.add(it) }
        // The boolean comes last, so a reader has to decode both floats before it reaches this
        // flag.
        DecodeUtils.boolToBin(success).forEach { result.add(it) }
        return result.toByteArray()
    }

    override fun toMessage(): ByteArray {
        val result = mutableListOf<Byte>()
        DecodeUtils.shortToBin(bincoId.toShort()).forEach { result.add(it) }
        toBin().forEach { result.add(it) }
        return result.toByteArray()
    }

    companion object {

        val BINCO_ID = 734
    }
}
