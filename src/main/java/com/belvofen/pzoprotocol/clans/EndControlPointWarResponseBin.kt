/*
 * Encodes the end of a control point war. toBin writes the point id and then the clan name, and
 * toMessage prefixes the id 108.
 */
package com.belvofen.pzoprotocol.clans

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

class EndControlPointWarResponseBin (
    val id: Int,
    val clanName: String
) : BincoInterface {

    override fun toBin() : ByteArray {
        val list = mutableListOf<Byte>()
        // No field tags are written, so the int id must be read before the clan name, in this
        // exact order.
        DecodeUtils.intToBin(id).forEach{list.add(it)}
        DecodeUtils.stringToBin(clanName).forEach{list.add(it)}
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
        val BINCO_ID = 108
    }
}
