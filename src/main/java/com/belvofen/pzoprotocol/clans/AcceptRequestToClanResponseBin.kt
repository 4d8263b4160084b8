/*
 * Encodes a clan-acceptance outcome. toBin gives one code byte for the constant, and toMessage
 * puts the id 101 in front of that byte.
 */
package com.belvofen.pzoprotocol.clans

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

enum class AcceptRequestToClanResponseBin : BincoInterface {
    SUCCESS,
    CLAN_ALREADY_EXIST;

    override fun toBin(): ByteArray {
        val list = mutableListOf<Byte>()
        // Each constant has its own fixed code starting at 1 rather than its ordinal. For example,
        // CLAN_ALREADY_EXIST writes 2 although its ordinal is 1, so reordering the constants
        // leaves the wire values unchanged.
        when (this) {
            SUCCESS -> byteArrayOf(1).forEach { list.add(it) }
            CLAN_ALREADY_EXIST -> byteArrayOf(2).forEach { list.add(it) }
            else -> throw Exception("Not found enum value")
        }
        return list.toByteArray()
    }

    override fun toMessage(): ByteArray {
        val list = mutableListOf<Byte>()
        DecodeUtils.shortToBin(BINCO_ID.toShort()).forEach{list.add(it)}
        toBin().forEach{list.add(it)}
        return list.toByteArray()
    }

    override fun getBincoId(): Int = BINCO_ID

    companion object {
        val BINCO_ID = 101
    }
}
