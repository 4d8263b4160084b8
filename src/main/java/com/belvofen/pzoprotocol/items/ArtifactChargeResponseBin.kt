/*
 * Encodes an artifact charge outcome as a single byte, placed after the short id 279.
 */
package com.belvofen.pzoprotocol.items

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

enum class ArtifactChargeResponseBin: BincoInterface {
    SUCCESS,
    FAIL;

    override fun getBincoId(): Int = BINCO_ID

    override fun toBin(): ByteArray {
        val result = mutableListOf<Byte>()
        // The codes are set here, SUCCESS as 1 and FAIL as 2, not taken from ordinals, so
        // reordering the constants does not change what is sent.
        when (this) {
            SUCCESS -> result.add(1)
            FAIL -> result.add(2)
            else -> throw Exception("Not found enum value")
        }
        return result.toByteArray()
    }

    override fun toMessage(): ByteArray {
        val result = mutableListOf<Byte>()
        DecodeUtils.shortToBin(bincoId.toShort()).forEach { result.add(it) }
        toBin().forEach { result.add(it) }
        return result.toByteArray()
    }

    companion object {

        val BINCO_ID = 279
    }
}
