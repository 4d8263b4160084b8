/*
 * Serializes the requested nick color string as the only payload field of a message whose header
 * is type id 754, written through DecodeUtils.shortToBin.
 */
package com.belvofen.pzoprotocol.auth

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

class NickColorRequestBin(
    val color: String
): BincoInterface{
    companion object{
        val BINCO_ID = 754
    }
    override fun getBincoId(): Int = 754

    override fun toBin(): ByteArray {
        return mutableListOf<Byte>().apply {
            this += DecodeUtils.stringToBin(color).toList()
        }.toByteArray()
    }

    override fun toMessage(): ByteArray {
        return mutableListOf<Byte>().apply {
            // The literal 754 repeats BINCO_ID and getBincoId. All three must stay equal so that
            // the header names this type.
            this += DecodeUtils.shortToBin(754).toList()
            this += this@NickColorRequestBin.toBin().toList()
        }.toByteArray()
    }
}
