/*
 * Encodes an armor durability update as three ints in the order dur, durMax, itemId. toMessage
 * prefixes the id 282 as a short.
 */
package com.belvofen.pzoprotocol.items

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

class RefreshArmorDurResponseBin(val dur: Int,
                                 val durMax: Int,
                                 val itemId: Int) : BincoInterface {
    companion object {
        const val BINCO_ID = 282
    }

    override fun getBincoId(): Int = BINCO_ID

    /**
     * The item id is written last here, while JunkDismantleRequestBin and ItemBin write it first,
     * so a reader has to follow this class's own order.
     */
    override fun toBin(): ByteArray {
        val arrayList = ArrayList<Byte>()
        DecodeUtils.intToBin(dur).forEach { arrayList.add(it) }
        DecodeUtils.intToBin(durMax).forEach { arrayList.add(it) }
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
