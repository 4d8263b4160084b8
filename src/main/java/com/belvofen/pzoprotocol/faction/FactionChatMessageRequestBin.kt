/*
 * Uses a single text string as the payload. toMessage places the short id 646 in front of it.
 */
package com.belvofen.pzoprotocol.faction

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

class FactionChatMessageRequestBin(
   val text: String
):BincoInterface {
   companion object {
       val BINCO_ID: Int = 646
   }
   override fun toBin(): ByteArray = buildList<Byte> {
       // The payload is exactly stringToBin(text), with no other field before or after it.
       addAll(DecodeUtils.stringToBin(text).toList())
   }.toByteArray()
   override fun toMessage(): ByteArray = buildList<Byte> {
       addAll(DecodeUtils.shortToBin(BINCO_ID.toShort()).toList())
       addAll(toBin().toList())
   }.toByteArray()
   override fun getBincoId(): Int = BINCO_ID
}
