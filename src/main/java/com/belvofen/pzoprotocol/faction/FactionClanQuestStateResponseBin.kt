/*
 * Writes eight state values into one payload, a long followed by seven ints. toMessage puts the
 * short id 631 in front. The layout works by position and has no field tags, so sender and reader
 * must agree on the exact order.
 */
package com.belvofen.pzoprotocol.faction

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

class FactionClanQuestStateResponseBin(
   val nextRotateAtMs: Long, 
   val offeredQuestKind: Int, 
   val offeredTarget: Int, 
   val activeQuestKind: Int, 
   val activeTarget: Int, 
   val progress: Int, 
   val fortsOwned: Int, 
   val clanQuestPatchLocked: Int
):BincoInterface {
   companion object {
       val BINCO_ID: Int = 631
   }
   override fun toBin(): ByteArray = buildList<Byte> {
       // The long comes first, then the seven ints in constructor order. Inserting a field shifts
       // the position of every value after it.
       addAll(DecodeUtils.longToBin(nextRotateAtMs).toList())
       addAll(DecodeUtils.intToBin(offeredQuestKind).toList())
       addAll(DecodeUtils.intToBin(offeredTarget).toList())
       addAll(DecodeUtils.intToBin(activeQuestKind).toList())
       addAll(DecodeUtils.intToBin(activeTarget).toList())
       addAll(DecodeUtils.intToBin(progress).toList())
       addAll(DecodeUtils.intToBin(fortsOwned).toList())
       addAll(DecodeUtils.intToBin(clanQuestPatchLocked).toList())
   }.toByteArray()
   override fun toMessage(): ByteArray = buildList<Byte> {
       // toShort() keeps only the low 16 bits. 631 fits in a short, so it is written unchanged.
       addAll(DecodeUtils.shortToBin(BINCO_ID.toShort()).toList())
       addAll(toBin().toList())
   }.toByteArray()
   override fun getBincoId(): Int = BINCO_ID
}
