/*
 * Serializes the requested new name as the only payload field and frames it behind type id 752,
 * the same id that BINCO_ID and getBincoId report.
 */
package com.belvofen.pzoprotocol.auth

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

class RenameRequestBin(
    val newName: String
): BincoInterface{
    companion object{
        val BINCO_ID = 752
    }
    override fun getBincoId(): Int = 752

    override fun toBin(): ByteArray {
        return mutableListOf<Byte>().apply {
            this += DecodeUtils.stringToBin(newName).toList()
        }.toByteArray()
    }

    override fun toMessage(): ByteArray {
        return mutableListOf<Byte>().apply {
            // The header precedes the payload, so a receiver reads the id before the name bytes.
            this += DecodeUtils.shortToBin(752).toList()
            this += this@RenameRequestBin.toBin().toList()
        }.toByteArray()
    }
}
