/*
 * Wraps an InventoryBin so that its encoding becomes the whole payload, and toMessage adds only
 * the id 260 header before it.
 */
package com.belvofen.pzoprotocol.items

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

class SyncInventoryResponseBin(
    val inventory: InventoryBin
) : BincoInterface {

    override fun toBin(): ByteArray {
        val res = mutableListOf<Byte>()
        // No length or count is written here, so the layout is whatever InventoryBin.toBin
        // produces.
        inventory.toBin().forEach { res.add(it) }
        return res.toByteArray()
    }

    override fun toMessage(): ByteArray {
        val res = mutableListOf<Byte>()
        DecodeUtils.shortToBin(260).forEach { res.add(it) }
        toBin().forEach { res.add(it) }
        return res.toByteArray()
    }

    override fun getBincoId() = BINCO_ID

    companion object {
        val BINCO_ID = 260
    }
}
