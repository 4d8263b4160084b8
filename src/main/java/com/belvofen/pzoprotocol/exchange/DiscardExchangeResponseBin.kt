/*
 * Payload-free message. toBin always returns an empty array, so toMessage produces only BINCO_ID,
 * written by shortToBin.
 */
package com.belvofen.pzoprotocol.exchange

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

class DiscardExchangeResponseBin   : BincoInterface{

    override fun toBin(): ByteArray {
        val bin : MutableList<Byte> = mutableListOf()
        return bin.toByteArray()
    }

    /**
     * With an empty body, the message length equals the header length.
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
        val BINCO_ID : Int = 201
    }
}
