/*
 * Serializes one faction's details into a payload and frames it with id 609. toBin appends ints
 * through intToBin, booleans through boolToBin and strings through stringToBin to one list, in
 * constructor order. toMessage puts the id, as a short, before that payload. The Boolean getters
 * are renamed to getIsLeader and getIsDeputy for Java callers.
 */
package com.belvofen.pzoprotocol.faction

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

class FactionMyDetailsResponseBin(
    val factionId: Int,
    @get:JvmName("getIsLeader")
    val isLeader: Boolean,
    val membersCsv: String,
    val warsCsv: String,
    val leaderName: String,
    val memberCount: Int,
    val maxMembers: Int,
    val membersDetailLines: String,
    val peaceOfferFromFactionId: Int,
    @get:JvmName("getIsDeputy")
    val isDeputy: Boolean
) : BincoInterface {
    /**
     * The field order here is the wire layout and mixes types: int, bool, three strings, two ints,
     * string, int, bool. A reader must decode that same sequence, and moving or adding a field
     * shifts everything after it.
     */
    override fun toBin(): ByteArray {
        val bin = arrayListOf<Byte>()

        DecodeUtils.intToBin(factionId).forEach {
            bin.add(it)
        }
        DecodeUtils.boolToBin(isLeader).forEach {
            bin.add(it)
        }
        DecodeUtils.stringToBin(membersCsv).forEach {
            bin.add(it)
        }
        DecodeUtils.stringToBin(warsCsv).forEach {
            bin.add(it)
        }
        DecodeUtils.stringToBin(leaderName).forEach {
            bin.add(it)
        }
        DecodeUtils.intToBin(memberCount).forEach {
            bin.add(it)
        }
        DecodeUtils.intToBin(maxMembers).forEach {
            bin.add(it)
        }
        DecodeUtils.stringToBin(membersDetailLines).forEach {
            bin.add(it)
        }
        DecodeUtils.intToBin(peaceOfferFromFactionId).forEach {
            bin.add(it)
        }
        DecodeUtils.boolToBin(isDeputy).forEach {
            bin.add(it)
        }

        return bin.toByteArray()
    }

    override fun getBincoId(): Int = BINCO_ID

    override fun toMessage(): ByteArray {
        val bin = arrayListOf<Byte>()

        DecodeUtils.shortToBin(bincoId.toShort()).forEach {
            bin.add(it)
        }
        toBin().forEach {
            bin.add(it)
        }

        return bin.toByteArray()
    }
    companion object{
        val BINCO_ID: Int = 609
    }
}
