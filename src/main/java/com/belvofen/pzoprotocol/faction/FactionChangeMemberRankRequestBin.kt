/*
 * Writes a login string and then an integer direction as the payload bytes. toMessage puts the
 * short id 627 in front to form the full message. Nothing in this file decodes bytes.
 */
package com.belvofen.pzoprotocol.faction

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

class FactionChangeMemberRankRequestBin(
   val memberLogin: String, 
   val direction: Int
):BincoInterface {
   companion object {
       val BINCO_ID: Int = 627
   }
   override fun toBin(): ByteArray = buildList<Byte> {
       // The payload has no field tags, so fields go in declaration order and moving one changes
       // the layout.
       addAll(DecodeUtils.stringToBin(memberLogin).toList())
       addAll(DecodeUtils.intToBin(direction).toList())
   }.toByteArray()
   override fun toMessage(): ByteArray = buildList<Byte> {
       addAll(DecodeUtils.shortToBin(BINCO_ID.toShort()).toList())
       addAll(toBin().toList())
   }.toByteArray()
   override fun getBincoId(): Int = BINCO_ID
}
