/*
 * Builds a message that holds only the short id 648, because toBin() adds no bytes.
 */
package com.belvofen.pzoprotocol.faction

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

class FactionChatHistoryRequestBin: BincoInterface {
   companion object {
       val BINCO_ID: Int = 648
   }
   /**
    * Has no fields, so the payload is an empty array.
    */
   override fun toBin(): ByteArray = buildList<Byte> {
   }.toByteArray()
   override fun toMessage(): ByteArray = buildList<Byte> {
       addAll(DecodeUtils.shortToBin(BINCO_ID.toShort()).toList())
       addAll(toBin().toList())
   }.toByteArray()
   override fun getBincoId(): Int = BINCO_ID
}
