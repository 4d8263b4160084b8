/*
 * Encodes a single int action as the payload. toMessage puts the short id 632 in front of it.
 */
package com.belvofen.pzoprotocol.faction

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

class FactionClanQuestActionRequestBin(
   val action: Int
):BincoInterface {
   companion object {
       val BINCO_ID: Int = 632
   }
   override fun toBin(): ByteArray = buildList<Byte> {
       // The payload is just the encoded int, and no length or count prefix is added here.
       addAll(DecodeUtils.intToBin(action).toList())
   }.toByteArray()
   override fun toMessage(): ByteArray = buildList<Byte> {
       addAll(DecodeUtils.shortToBin(BINCO_ID.toShort()).toList())
       addAll(toBin().toList())
   }.toByteArray()
   override fun getBincoId(): Int = BINCO_ID
}
