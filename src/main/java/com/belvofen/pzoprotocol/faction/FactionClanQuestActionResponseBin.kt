/*
 * Writes a boolean and then a string as the payload. toMessage adds the short id 633 in front.
 */
package com.belvofen.pzoprotocol.faction

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

class FactionClanQuestActionResponseBin(
   val ok: Boolean, 
   val message: String
):BincoInterface {
   companion object {
       val BINCO_ID: Int = 633
   }
   override fun toBin(): ByteArray = buildList<Byte> {
       // The flag is written before the message, so a reader must take the boolean first.
       addAll(DecodeUtils.boolToBin(ok).toList())
       addAll(DecodeUtils.stringToBin(message).toList())
   }.toByteArray()
   override fun toMessage(): ByteArray = buildList<Byte> {
       addAll(DecodeUtils.shortToBin(BINCO_ID.toShort()).toList())
       addAll(toBin().toList())
   }.toByteArray()
   override fun getBincoId(): Int = BINCO_ID
}
