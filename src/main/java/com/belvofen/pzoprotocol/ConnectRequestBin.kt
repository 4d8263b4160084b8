/*
 * Encodes the connect request under binco id 500. The payload is just the version int, and
 * toMessage places the id, encoded as a short, before it.
 */
package com.belvofen.pzoprotocol

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

class ConnectRequestBin(
    val version: Int
): BincoInterface {

    companion object {
        val BINCO_ID = 500
    }

    override fun getBincoId(): Int = BINCO_ID

    override fun toBin(): ByteArray {
        return DecodeUtils.run {
            val result = ArrayList<Byte>()
            intToBin(version).forEach { result.add(it) }

            result.toByteArray()
        }
    }

    override fun toMessage(): ByteArray {
        val result = mutableListOf<Byte>()
        DecodeUtils.shortToBin(BINCO_ID.toShort()).forEach { result.add(it) }
        toBin().forEach { result.add(it) }

        return result.toByteArray()
    }
}
