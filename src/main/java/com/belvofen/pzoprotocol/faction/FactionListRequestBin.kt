/*
 * Encodes a parameterless faction-list request: toBin yields an empty array, so the whole message
 * from toMessage is BINCO_ID 606 as a short, and sending it twice produces identical bytes.
 */
package com.belvofen.pzoprotocol.faction

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

class FactionListRequestBin(

) : BincoInterface {
    override fun toBin(): ByteArray {
        return mutableListOf<Byte>().apply {

        }.toByteArray()
    }

    override fun toMessage(): ByteArray {
        return mutableListOf<Byte>().apply {
            addAll(DecodeUtils.shortToBin(bincoId.toShort()).toList())
            addAll(this@FactionListRequestBin.toBin().toList())
        }.toByteArray()
    }

    override fun getBincoId(): Int {
        return BINCO_ID
    }

    companion object {
        val BINCO_ID = 606
    }
}
