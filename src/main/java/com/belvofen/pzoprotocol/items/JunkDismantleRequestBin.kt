/*
 * Binco form of the dismantle request. The body is only the item id written with intToBin, and
 * toMessage prefixes the id 642 as a short, so a message is the short header plus one int.
 */
package com.belvofen.pzoprotocol.items

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

class JunkDismantleRequestBin(val itemId: Int) : BincoInterface {
    companion object {
        const val BINCO_ID = 642
    }

    override fun getBincoId(): Int = BINCO_ID

    override fun toBin(): ByteArray {
        val arrayList = ArrayList<Byte>()
        DecodeUtils.intToBin(itemId).forEach { arrayList.add(it) }
        return arrayList.toByteArray()
    }

    override fun toMessage(): ByteArray {
        val binMessage = ArrayList<Byte>()
        DecodeUtils.shortToBin(BINCO_ID.toShort()).forEach { binMessage.add(it) }
        toBin().forEach { binMessage.add(it) }
        return binMessage.toByteArray()
    }
}
