/*
 * Encodes a split outcome as one code byte after the id 281 header, so a full message is the id
 * bytes plus that byte.
 */
package com.belvofen.pzoprotocol.items

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

enum class SplitItemResponseBin : BincoInterface {
    SUCCESS,
    NO_ITEM,
    INVALID_COUNT,
    NO_SPACE;

    override fun toBin(): ByteArray {
        val res = mutableListOf<Byte>()
        // Codes follow declaration order from 1, so INVALID_COUNT writes 3 and NO_SPACE writes 4.
        when(this) {
            SUCCESS -> res.add(1)
            NO_ITEM -> res.add(2)
            INVALID_COUNT -> res.add(3)
            NO_SPACE -> res.add(4)
            else -> throw Exception("Not found enum value")
        }
        return res.toByteArray()
    }

    override fun toMessage(): ByteArray {
        val res = mutableListOf<Byte>()
        DecodeUtils.shortToBin(281).forEach { res.add(it) }
        toBin().forEach { res.add(it) }
        return res.toByteArray()
    }

    override fun getBincoId() = BINCO_ID

    companion object {
        val BINCO_ID = 281
    }
}
