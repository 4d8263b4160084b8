/*
 * Encodes a request to create a clan. The body is the clan name alone, and toMessage puts the id
 * 106 before it.
 */
package com.belvofen.pzoprotocol.clans

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

class CreateNewClanRequestBin (
    val clanName: String
) : BincoInterface {

    override fun toBin() : ByteArray {
        val list = mutableListOf<Byte>()
        DecodeUtils.stringToBin(clanName).forEach{list.add(it)}
        return list.toByteArray()
    }


    override fun toMessage() : ByteArray {
        val list = mutableListOf<Byte>()
        // The id header goes first so the message type is known before the name bytes that follow.
        DecodeUtils.shortToBin(BINCO_ID.toShort()).forEach{list.add(it)}
        toBin().forEach{list.add(it)}
        return list.toByteArray()
    }
    
    override fun getBincoId(): Int = BINCO_ID

    companion object {
        val BINCO_ID = 106
    }
}
