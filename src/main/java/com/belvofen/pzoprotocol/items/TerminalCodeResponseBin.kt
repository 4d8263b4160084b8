/*
 * Encodes a terminal code result as one byte behind the id 743 header, which is the 742 request id
 * plus one.
 */
package com.belvofen.pzoprotocol.items

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

enum class TerminalCodeResponseBin : BincoInterface {
    SUCCESS,
    FAIL;

    override fun toBin(): ByteArray {
        val res = mutableListOf<Byte>()
        // SUCCESS writes 1 and FAIL writes 2, so a message is the id bytes followed by that byte.
        when(this) {
            SUCCESS -> res.add(1)
            FAIL -> res.add(2)
            else -> throw Exception("Not found enum value")
        }
        return res.toByteArray()
    }

    override fun toMessage(): ByteArray {
        val res = mutableListOf<Byte>()
        DecodeUtils.shortToBin(743).forEach { res.add(it) }
        toBin().forEach { res.add(it) }
        return res.toByteArray()
    }

    override fun getBincoId() = BINCO_ID

    companion object {
        val BINCO_ID = 743
    }
}
