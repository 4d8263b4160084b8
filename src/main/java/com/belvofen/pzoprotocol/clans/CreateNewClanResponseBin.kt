/*
 * Encodes a clan-creation outcome. toBin maps the constant to one code byte, and toMessage places
 * the id 107 ahead of that byte.
 */
package com.belvofen.pzoprotocol.clans

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

enum class CreateNewClanResponseBin : BincoInterface {
    SUCCESS,
    CLAN_ALREADY_EXIST,
    SO_LONG_CLAN_NAME,
    PLAYER_HAS_CLAN,
    NO_MONEY;

    override fun toBin(): ByteArray {
        val list = mutableListOf<Byte>()
        // Codes run from 1 to 5, one above each ordinal, so NO_MONEY writes 5 and SUCCESS writes
        // 1. Because each code is explicit, the body is always one byte and reordering constants
        // would not shift the codes.
        when (this) {
            SUCCESS -> byteArrayOf(1).forEach { list.add(it) }
            CLAN_ALREADY_EXIST -> byteArrayOf(2).forEach { list.add(it) }
            SO_LONG_CLAN_NAME -> byteArrayOf(3).forEach { list.add(it) }
            PLAYER_HAS_CLAN -> byteArrayOf(4).forEach { list.add(it) }
            NO_MONEY -> byteArrayOf(5).forEach { list.add(it) }
            else -> throw Exception("Not found enum value")
        }
        return list.toByteArray()
    }

    override fun toMessage(): ByteArray {
        val list = mutableListOf<Byte>()
        // A full message is the 107 header followed by one outcome byte.
        DecodeUtils.shortToBin(BINCO_ID.toShort()).forEach{list.add(it)}
        toBin().forEach{list.add(it)}
        return list.toByteArray()
    }

    override fun getBincoId(): Int = BINCO_ID

    companion object {
        val BINCO_ID = 107
    }
}
