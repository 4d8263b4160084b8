/*
 * Encodes a control map request with no fields, so the whole message is just the 103 header.
 */
package com.belvofen.pzoprotocol.clans

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

class ControlMapRequestBin () : BincoInterface {

    override fun toBin() : ByteArray {
        val list = mutableListOf<Byte>()
        // The result is zero-length, so toMessage appends nothing after the header.
        return list.toByteArray()
    }


    override fun toMessage() : ByteArray {
        val list = mutableListOf<Byte>()
        DecodeUtils.shortToBin(BINCO_ID.toShort()).forEach{list.add(it)}
        toBin().forEach{list.add(it)}
        return list.toByteArray()
    }
    
    override fun getBincoId(): Int = BINCO_ID

    companion object {
        val BINCO_ID = 103
    }
}
