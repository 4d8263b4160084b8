/*
 * Builds a message with no payload. toBin always returns an empty array, so toMessage yields only
 * the BINCO_ID header written as a short.
 */
package com.belvofen.pzoprotocol.events

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

class SoonVibrosResponseBin   : BincoInterface {

    /**
     * The body is empty, so the frame is the header alone.
     */
    override fun toBin(): ByteArray {
        val bin : MutableList<Byte> = mutableListOf()
        return bin.toByteArray()
    }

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
        val BINCO_ID : Int = 152
    }
}
