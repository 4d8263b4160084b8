/*
 * Encodes a take-off request whose payload is only itemId through intToBin, and toMessage places
 * id 261 before it.
 */
package com.belvofen.pzoprotocol.items

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

class TakeOffItemRequestBin(
    val itemId: Int
) : BincoInterface {

    override fun toBin(): ByteArray {
        val res = mutableListOf<Byte>()
        DecodeUtils.intToBin(itemId).forEach { res.add(it) }
        return res.toByteArray()
    }

    override fun toMessage(): ByteArray {
        val res = mutableListOf<Byte>()
        // 261 must match BINCO_ID so that the header and getBincoId agree.
        DecodeUtils.shortToBin(261).forEach { res.add(it) }
        toBin().forEach { res.add(it) }
        return res.toByteArray()
    }

    override fun getBincoId() = BINCO_ID

    companion object {
        val BINCO_ID = 261
    }
}
