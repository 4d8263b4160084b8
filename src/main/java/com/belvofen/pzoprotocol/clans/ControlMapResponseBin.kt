/*
 * Serializes the control map as a point count followed by each point's id and clan name. The outer
 * toBin calls each PointInfoBin's toBin rather than its toMessage, so the points carry no header
 * of their own. The whole map goes out under id 104.
 */
package com.belvofen.pzoprotocol.clans

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

class ControlMapResponseBin (
    val pointInfo: List<PointInfoBin>
) : BincoInterface {

    override fun toBin() : ByteArray {
        val list = mutableListOf<Byte>()
        // The count comes first so a reader knows how many points follow. An empty list yields
        // only the count, and two points yield count 2, then id, name, id, name.
        DecodeUtils.intToBin(pointInfo.size).forEach { list.add(it) }
        pointInfo.forEach { it.toBin().forEach { list.add(it) } }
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
        val BINCO_ID = 104
    }
    
    class PointInfoBin (
        val id: Int,
        val clanName: String
    ): BincoInterface {
        override fun toBin(): ByteArray {
            val list = mutableListOf<Byte>()
            DecodeUtils.intToBin(id).forEach{list.add(it)}
            DecodeUtils.stringToBin(clanName).forEach(list::add)
            return list.toByteArray()
        }

        override fun toMessage(): ByteArray {
            val list = mutableListOf<Byte>()
            // Inside the nested class, BINCO_ID resolves to its own companion, so this header is
            // 105, not the outer 104.
            DecodeUtils.shortToBin(BINCO_ID.toShort()).forEach{list.add(it)}
            toBin().forEach{list.add(it)}
            return list.toByteArray()
        }

        override fun getBincoId(): Int = BINCO_ID

        companion object {
            val BINCO_ID = 105
        }
    }
}
