/*
 * Serializes a whole inventory snapshot into the binco byte format. toBin writes the equipped
 * slots, the two item lists and the weapon state in one fixed order with no field tags, and
 * toMessage puts this type's id in front as a short. Each single-slot field goes through its own
 * toMessage, so it carries its own id prefix. List entries go through ItemBin.toBin, so they carry
 * no prefix and depend on the count written before them.
 */
package com.belvofen.pzoprotocol.items

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

class InventoryBin(val gun: BincoInterface,
                   val gloves: BincoInterface,
                   val boots: BincoInterface,
                   val armor: BincoInterface,
                   val helmet: BincoInterface,
                   val artifact1: BincoInterface,
                   val artifact2: BincoInterface,
                   val artifact3: BincoInterface,
                   val artifact4: BincoInterface,
                   val items: List<ItemBin>,
                   val equip: List<ItemBin>,
                   val gunSecondary: BincoInterface,
                   val activeGunSlot: Int,
                   val artifact5: BincoInterface) : BincoInterface {
    companion object {
        const val BINCO_ID = 255
    }

    override fun getBincoId(): Int = BINCO_ID

    /**
     * A reader must take the fields in exactly this order, because only position tells them apart.
     * gunSecondary, activeGunSlot and artifact5 come after the lists, so adding a field earlier
     * shifts everything behind it.
     */
    override fun toBin(): ByteArray {
        val arrayList = ArrayList<Byte>()
        gun.toMessage().forEach { arrayList.add(it) }
        gloves.toMessage().forEach { arrayList.add(it) }
        boots.toMessage().forEach { arrayList.add(it) }
        armor.toMessage().forEach { arrayList.add(it) }
        helmet.toMessage().forEach { arrayList.add(it) }
        artifact1.toMessage().forEach { arrayList.add(it) }
        artifact2.toMessage().forEach { arrayList.add(it) }
        artifact3.toMessage().forEach { arrayList.add(it) }
        artifact4.toMessage().forEach { arrayList.add(it) }
        // The count comes before the entries so a reader knows where the list ends; an empty list
        // writes only the count 0.
        DecodeUtils.intToBin(items.size).forEach { arrayList.add(it) }
        items.forEach { bin -> bin.toBin().forEach { arrayList.add(it) } }
        DecodeUtils.intToBin(equip.size).forEach { arrayList.add(it) }
        equip.forEach { bin -> bin.toBin().forEach { arrayList.add(it) } }
        gunSecondary.toMessage().forEach { arrayList.add(it) }
        DecodeUtils.intToBin(activeGunSlot).forEach { arrayList.add(it) }
        artifact5.toMessage().forEach { arrayList.add(it) }
        return arrayList.toByteArray()
    }

    override fun toMessage(): ByteArray {
        val binMessage = ArrayList<Byte>()
        DecodeUtils.shortToBin(BINCO_ID.toShort()).forEach { binMessage.add(it) }
        toBin().forEach { binMessage.add(it) }
        return binMessage.toByteArray()
    }
}
