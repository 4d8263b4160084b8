/*
 * Encodes a money amount: toBin returns only the bytes of money, and toMessage prepends the
 * message id.
 */
package com.belvofen.pzoprotocol.items

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

class RefreshMoneyResponseBin(
    val money: Int
) : BincoInterface {

    override fun toBin(): ByteArray {
        val res = mutableListOf<Byte>()
        DecodeUtils.intToBin(money).forEach { res.add(it) }
        return res.toByteArray()
    }

    override fun toMessage(): ByteArray {
        val res = mutableListOf<Byte>()
        // The literal 258 must stay equal to BINCO_ID so the header matches getBincoId.
        DecodeUtils.shortToBin(258).forEach { res.add(it) }
        toBin().forEach { res.add(it) }
        return res.toByteArray()
    }

    override fun getBincoId() = BINCO_ID

    companion object {
        val BINCO_ID = 258
    }
}
