/*
 * Encodes a terminal code request as terminalId through intToBin, then code through stringToBin,
 * and toMessage puts id 742 first.
 */
package com.belvofen.pzoprotocol.items

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

class TerminalCodeRequestBin(
    val terminalId: Int,
    val code: String
) : BincoInterface {

    override fun toBin(): ByteArray {
        val res = mutableListOf<Byte>()
        DecodeUtils.intToBin(terminalId).forEach { res.add(it) }
        // The string goes after terminalId, so a reader must take terminalId before decoding code.
        DecodeUtils.stringToBin(code).forEach { res.add(it) }
        return res.toByteArray()
    }

    override fun toMessage(): ByteArray {
        val res = mutableListOf<Byte>()
        DecodeUtils.shortToBin(742).forEach { res.add(it) }
        toBin().forEach { res.add(it) }
        return res.toByteArray()
    }

    override fun getBincoId() = BINCO_ID

    companion object {
        val BINCO_ID = 742
    }
}
