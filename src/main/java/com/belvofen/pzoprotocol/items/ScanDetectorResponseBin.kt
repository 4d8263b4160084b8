/*
 * Encodes a detector scan outcome as a single code byte behind the id 722 header, and toMessage
 * relies on toBin for that byte.
 */
package com.belvofen.pzoprotocol.items

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

enum class ScanDetectorResponseBin : BincoInterface {
    SUCCESS,
    NO_DETECTOR,
    NO_CHARGE,
    ON_COOLDOWN,
    INVALID;

    override fun toBin(): ByteArray {
        val res = mutableListOf<Byte>()
        // Codes run from 1 to 5 in declaration order, so ON_COOLDOWN gives 4, and reordering the
        // constants must not change these bytes.
        when(this) {
            SUCCESS -> res.add(1)
            NO_DETECTOR -> res.add(2)
            NO_CHARGE -> res.add(3)
            ON_COOLDOWN -> res.add(4)
            INVALID -> res.add(5)
            else -> throw Exception("Not found enum value")
        }
        return res.toByteArray()
    }

    override fun toMessage(): ByteArray {
        val res = mutableListOf<Byte>()
        DecodeUtils.shortToBin(722).forEach { res.add(it) }
        toBin().forEach { res.add(it) }
        return res.toByteArray()
    }

    override fun getBincoId() = BINCO_ID

    companion object {
        val BINCO_ID = 722
    }
}
