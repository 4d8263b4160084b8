/*
 * Encodes an admin panel reply under binco id 516. toBin writes the success flag and then the
 * message. toMessage prefixes that payload with the id, encoded as a short.
 */
package com.belvofen.pzoprotocol

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

class AdminPanelResponseBin(
    val ok: Boolean,
    val message: String
): BincoInterface {

    companion object {
        val BINCO_ID = 516
    }

    override fun getBincoId(): Int = BINCO_ID

    override fun toBin(): ByteArray {
        return DecodeUtils.run {
            val result = ArrayList<Byte>()
            boolToBin(ok).forEach { result.add(it) }
            stringToBin(message).forEach { result.add(it) }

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
