/*
 * Encodes a single Int id as a message. toBin emits only intToBin(id), and toMessage prefixes it
 * with BINCO_ID narrowed to a short, so the frame is the header followed by the id bytes.
 */
package com.belvofen.pzoprotocol.exchange

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

class DiscardExchangeRequestBin  (
    private val id: Int
) : BincoInterface{

    override fun toBin(): ByteArray {
        val bin : MutableList<Byte> = mutableListOf()
        DecodeUtils.intToBin(id).forEach {
            bin.add(it)
        }
        return bin.toByteArray()
    }

    /**
     * BINCO_ID is 200, which fits in a Short, so toShort keeps the value.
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

    fun getId(): Int {
        return this.id
    }

    companion object{
        val BINCO_ID : Int = 200
    }
}
