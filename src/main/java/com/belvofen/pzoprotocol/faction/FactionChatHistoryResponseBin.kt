/*
 * Writes a faction id and then one packed string as the payload. toMessage puts the short id 649
 * in front so a reader can tell which layout follows.
 */
package com.belvofen.pzoprotocol.faction

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

class FactionChatHistoryResponseBin(
   val factionId: Int, 
   val packedLines: String
):BincoInterface {
   companion object {
       val BINCO_ID: Int = 649
   }
   override fun toBin(): ByteArray = buildList<Byte> {
       // The int comes before the string, and any reader must follow the same order.
       addAll(DecodeUtils.intToBin(factionId).toList())
       addAll(DecodeUtils.stringToBin(packedLines).toList())
   }.toByteArray()
   override fun toMessage(): ByteArray = buildList<Byte> {
       addAll(DecodeUtils.shortToBin(BINCO_ID.toShort()).toList())
       addAll(toBin().toList())
   }.toByteArray()
   override fun getBincoId(): Int = BINCO_ID
}
