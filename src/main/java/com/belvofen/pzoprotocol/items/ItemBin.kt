/*
 * Encodes one inventory item as a binco record. toBin writes the fields in constructor order: id,
 * type, count, bullets, dur, durMax, loadedAmmoType and weaponSkin, with ints through intToBin and
 * strings through stringToBin. toMessage puts the id 256 in front as a short.
 */
package com.belvofen.pzoprotocol.items

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

class ItemBin(val id: Int,
              val type: String,
              val count: Int,
              val bullets: Int,
              val dur: Int,
              val durMax: Int,
              val loadedAmmoType: String,
              val weaponSkin: String): BincoInterface {
    companion object {
        const val BINCO_ID = 256
    }

    override fun getBincoId(): Int = BINCO_ID

    /**
     * InventoryBin embeds this untagged body in its item lists, so changing the field order or
     * count here also changes that layout.
     */
    override fun toBin(): ByteArray {
        val arrayList = ArrayList<Byte>()
        DecodeUtils.intToBin(id).forEach { arrayList.add(it) }
        DecodeUtils.stringToBin(type).forEach { arrayList.add(it) }
        DecodeUtils.intToBin(count).forEach { arrayList.add(it) }
        DecodeUtils.intToBin(bullets).forEach { arrayList.add(it) }
        DecodeUtils.intToBin(dur).forEach { arrayList.add(it) }
        DecodeUtils.intToBin(durMax).forEach { arrayList.add(it) }
        DecodeUtils.stringToBin(loadedAmmoType).forEach { arrayList.add(it) }
        DecodeUtils.stringToBin(weaponSkin).forEach { arrayList.add(it) }
        return arrayList.toByteArray()
    }

    override fun toMessage(): ByteArray {
        val binMessage = ArrayList<Byte>()
        DecodeUtils.shortToBin(BINCO_ID.toShort()).forEach { binMessage.add(it) }
        toBin().forEach { binMessage.add(it) }
        return binMessage.toByteArray()
    }
}
