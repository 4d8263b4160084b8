/*
 * Builds a message that holds only the short id 630, because toBin() adds no bytes.
 */
package com.belvofen.pzoprotocol.faction

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

class FactionClanQuestStateRequestBin: BincoInterface {
   companion object {
       val BINCO_ID: Int = 630
   }
   /**
    * The payload is empty, so the message ends right after the id.
    */
   override fun toBin(): ByteArray = buildList<Byte> {
   }.toByteArray()
   override fun toMessage(): ByteArray = buildList<Byte> {
       addAll(DecodeUtils.shortToBin(BINCO_ID.toShort()).toList())
       addAll(toBin().toList())
   }.toByteArray()
   override fun getBincoId(): Int = BINCO_ID
}
