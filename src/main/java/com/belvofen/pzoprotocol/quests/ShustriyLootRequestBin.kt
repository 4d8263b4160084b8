/*
 * Encodes the stash loot request, which has no fields, under id 706. toMessage writes the id
 * through DecodeUtils.shortToBin and then appends toBin, which adds nothing.
 */
package com.belvofen.pzoprotocol.quests

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

class ShustriyLootRequestBin: BincoInterface {

    override fun getBincoId(): Int = BINCO_ID

    override fun toBin(): ByteArray {
        val binData = mutableListOf<Byte>()
        // An empty array is returned here, so nothing follows the id in the message.
        return binData.toByteArray()
    }

    override fun toMessage(): ByteArray {
        val binData = mutableListOf<Byte>()
        DecodeUtils.shortToBin(BINCO_ID.toShort()).forEach { binData.add(it) }
        toBin().forEach { binData.add(it) }
        return binData.toByteArray()
    }


    companion object {
        val BINCO_ID = 706
    }
}
