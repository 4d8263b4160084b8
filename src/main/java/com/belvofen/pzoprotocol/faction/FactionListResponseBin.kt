/*
 * Serializes twenty Int values into a binary payload and frames it for sending. toBin appends the
 * bytes from DecodeUtils.intToBin for each field to one growing list. toMessage puts the message
 * id, written as a short, in front of that payload. Every field is a val, so repeated calls give
 * the same bytes.
 */
package com.belvofen.pzoprotocol.faction

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

/**
 * The constructor order matches the write order in toBin. Each countN, levelN pair is followed by
 * the warMN values that end in N, so block 4 brings war14, war24 and war34.
 */
class FactionListResponseBin(
    val count1: Int,
    val level1: Int,
    val count2: Int,
    val level2: Int,
    val count3: Int,
    val level3: Int,
    val war12: Int,
    val war13: Int,
    val war23: Int,
    val count4: Int,
    val level4: Int,
    val war14: Int,
    val war24: Int,
    val war34: Int,
    val count5: Int,
    val level5: Int,
    val war15: Int,
    val war25: Int,
    val war35: Int,
    val war45: Int
) : BincoInterface {
    /**
     * This sequence of appends is the wire layout. A reader must take the values back in exactly
     * this order, and adding, removing or reordering a field shifts every value after it.
     */
    override fun toBin(): ByteArray {
        val bin = arrayListOf<Byte>()

        DecodeUtils.intToBin(count1).forEach {
            bin.add(it)
        }
        DecodeUtils.intToBin(level1).forEach {
            bin.add(it)
        }
        DecodeUtils.intToBin(count2).forEach {
            bin.add(it)
        }
        DecodeUtils.intToBin(level2).forEach {
            bin.add(it)
        }
        DecodeUtils.intToBin(count3).forEach {
            bin.add(it)
        }
        DecodeUtils.intToBin(level3).forEach {
            bin.add(it)
        }
        DecodeUtils.intToBin(war12).forEach {
            bin.add(it)
        }
        DecodeUtils.intToBin(war13).forEach {
            bin.add(it)
        }
        DecodeUtils.intToBin(war23).forEach {
            bin.add(it)
        }
        DecodeUtils.intToBin(count4).forEach {
            bin.add(it)
        }
        DecodeUtils.intToBin(level4).forEach {
            bin.add(it)
        }
        DecodeUtils.intToBin(war14).forEach {
            bin.add(it)
        }
        DecodeUtils.intToBin(war24).forEach {
            bin.add(it)
        }
        DecodeUtils.intToBin(war34).forEach {
            bin.add(it)
        }
        DecodeUtils.intToBin(count5).forEach {
            bin.add(it)
        }
        DecodeUtils.intToBin(level5).forEach {
            bin.add(it)
        }
        DecodeUtils.intToBin(war15).forEach {
            bin.add(it)
        }
        DecodeUtils.intToBin(war25).forEach {
            bin.add(it)
        }
        DecodeUtils.intToBin(war35).forEach {
            bin.add(it)
        }
        DecodeUtils.intToBin(war45).forEach {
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
        /**
         * toMessage narrows this id with toShort, so it must fit in a Short, which 607 does; an id
         * above 32767 would wrap to a negative number.
         */
        val BINCO_ID: Int = 607
    }
}
