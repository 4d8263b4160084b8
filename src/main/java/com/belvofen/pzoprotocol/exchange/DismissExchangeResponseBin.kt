/*
 * Header-only message. toBin contributes zero bytes, so toMessage consists solely of BINCO_ID
 * converted to a short and encoded.
 */
package com.belvofen.pzoprotocol.exchange

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

class DismissExchangeResponseBin   : BincoInterface{

    override fun toBin(): ByteArray {
        val bin : MutableList<Byte> = mutableListOf()
        return bin.toByteArray()
    }

    /**
     * Changing toBin to emit fields would append them after this header.
     */
    override fun toMessage(): ByteArray {
        val bytes : MutableList<Byte> = mutableListOf()
        DecodeUtils.shortToBin(BINCO_ID.toShort()).forEach {
            bytes.add(it)
        }
        toBin().forEach {
            bytes.add(it)
        }
        return bytes.toByteArray()
    }

    override fun getBincoId(): Int {
        return BINCO_ID
    }

    companion object{
        val BINCO_ID : Int = 203
    }
}
