/*
 * Encodes a connect outcome under binco id 501 as a single byte, which toMessage prefixes with the
 * id encoded as a short.
 */
package com.belvofen.pzoprotocol

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

enum class ConnectResponseBin: BincoInterface {
    SUCCESS,
    BAD_VERSION;

    companion object {
        val BINCO_ID = 501
    }

    override fun getBincoId(): Int = BINCO_ID

    override fun toBin(): ByteArray {
        val result = mutableListOf<Byte>()

        // The bytes are fixed per entry rather than taken from ordinals, so reordering the enum
        // does not change what is sent.
        when(this) {
            SUCCESS -> result.add(0x01)
            BAD_VERSION -> result.add(0x02)
            else -> throw Exception("Not found enum value")
        }

        return result.toByteArray()
    }

    override fun toMessage(): ByteArray {
        val result = mutableListOf<Byte>()
        DecodeUtils.shortToBin(BINCO_ID.toShort()).forEach { result.add(it) }
        toBin().forEach { result.add(it) }

        return result.toByteArray()
    }
}
