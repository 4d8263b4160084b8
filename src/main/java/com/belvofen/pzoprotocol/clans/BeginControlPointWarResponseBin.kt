/*
 * Encodes the start of a control point war. toBin writes only the int id, and toMessage places the
 * id 102 ahead of it.
 */
package com.belvofen.pzoprotocol.clans

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

class BeginControlPointWarResponseBin (
    val id: Int
) : BincoInterface {

    override fun toBin() : ByteArray {
        val list = mutableListOf<Byte>()
        DecodeUtils.intToBin(id).forEach{list.add(it)}
        return list.toByteArray()
    }


    override fun toMessage() : ByteArray {
        val list = mutableListOf<Byte>()
        // The Int id is narrowed with toShort; 102 fits in a short, so no bits are lost.
        DecodeUtils.shortToBin(BINCO_ID.toShort()).forEach{list.add(it)}
        toBin().forEach{list.add(it)}
        return list.toByteArray()
    }
    
    override fun getBincoId(): Int = BINCO_ID

    companion object {
        val BINCO_ID = 102
    }
}
