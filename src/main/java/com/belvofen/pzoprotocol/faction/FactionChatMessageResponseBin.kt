/*
 * Writes four fields as the payload in a fixed order: an int, two strings and a long. toMessage
 * adds the id 647 in front as a short.
 */
package com.belvofen.pzoprotocol.faction

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

class FactionChatMessageResponseBin(
   val factionId: Int, 
   val senderName: String, 
   val text: String, 
   val sentAtMs: Long
):BincoInterface {
   companion object {
       val BINCO_ID: Int = 647
   }
   /**
    * The order is factionId, senderName, text, sentAtMs. Swapping the two strings would still
    * encode without error but would exchange their values.
    */
   override fun toBin(): ByteArray = buildList<Byte> {
       addAll(DecodeUtils.intToBin(factionId).toList())
       addAll(DecodeUtils.stringToBin(senderName).toList())
       addAll(DecodeUtils.stringToBin(text).toList())
       addAll(DecodeUtils.longToBin(sentAtMs).toList())
   }.toByteArray()
   override fun toMessage(): ByteArray = buildList<Byte> {
       addAll(DecodeUtils.shortToBin(BINCO_ID.toShort()).toList())
       addAll(toBin().toList())
   }.toByteArray()
   override fun getBincoId(): Int = BINCO_ID
}
