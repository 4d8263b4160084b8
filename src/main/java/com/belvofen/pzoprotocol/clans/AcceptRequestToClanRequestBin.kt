/*
 * Turns a request to accept a player into a clan into bytes. toBin writes the clan name and then
 * the player, and toMessage puts the id 100 in front of that body.
 */
package com.belvofen.pzoprotocol.clans

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

class AcceptRequestToClanRequestBin (
    val clanName: String,
    val player: String
) : BincoInterface {

    override fun toBin() : ByteArray {
        val list = mutableListOf<Byte>()
        // No field tags are written, so a reader must take the clan name first and the player
        // second, in this same order.
        DecodeUtils.stringToBin(clanName).forEach{list.add(it)}
        DecodeUtils.stringToBin(player).forEach{list.add(it)}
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
        val BINCO_ID = 100
    }
}
