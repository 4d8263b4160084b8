/*
 * Encodes a request holding a player id and an item id; toBin joins both ints with playerId first,
 * and toMessage prefixes message id 264, narrowed to a short.
 */
package com.belvofen.pzoprotocol.items

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

class UseItemToAnotherRequestBin(
    val playerId: Int,
    val itemId: Int,
) : BincoInterface {
    companion object {
        val BINCO_ID: Int = 264
    }

    override fun toBin(): ByteArray {
        val data: MutableList<Byte> = mutableListOf<Byte>()
        DecodeUtils.intToBin(playerId).forEach { data.add(it) }
        DecodeUtils.intToBin(itemId).forEach { data.add(it) }
        return data.toByteArray()
    }

    /**
     * 264 fits in a short, so toShort loses nothing here; any id above 32767 would wrap to a
     * different value.
     */
    override fun toMessage(): ByteArray {
        val data: MutableList<Byte> = mutableListOf<Byte>()
        DecodeUtils.shortToBin(BINCO_ID.toShort()).forEach { data.add(it) }
        toBin().forEach { data.add(it) }
        return data.toByteArray()
    }

    override fun getBincoId(): Int {
        return BINCO_ID
    }
}
