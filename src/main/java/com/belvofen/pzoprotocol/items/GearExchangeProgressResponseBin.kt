/*
 * Serializes five integer lists into a binary body and, through toMessage, into a message headed
 * by the id 641 written as a short. Each list goes out as its size followed by its elements, every
 * number through DecodeUtils.intToBin, in the fixed order helmets, boots, medium, light, heavy
 * armor, and a reader must take them back in that same order.
 */
package com.belvofen.pzoprotocol.items

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

class GearExchangeProgressResponseBin(
        val helmetsDone: List<Int>,
        val bootsDone: List<Int>,
        val armorMediumDone: List<Int>,
        val armorLightDone: List<Int>,
        val armorHeavyDone: List<Int>
): BincoInterface {
    override fun getBincoId(): Int = BINCO_ID

    override fun toBin(): ByteArray {
        val returne = mutableListOf<Byte>()
        // The count goes ahead of the elements so a reader knows how many ints follow; an empty
        // list writes only the count 0.
        returne.addAll(DecodeUtils.intToBin(helmetsDone.size).toList())
        helmetsDone.map { DecodeUtils.intToBin(it).toList() }.flatten().let { returne.addAll(it) }
        returne.addAll(DecodeUtils.intToBin(bootsDone.size).toList())
        bootsDone.map { DecodeUtils.intToBin(it).toList() }.flatten().let { returne.addAll(it) }
        returne.addAll(DecodeUtils.intToBin(armorMediumDone.size).toList())
        armorMediumDone.map { DecodeUtils.intToBin(it).toList() }.flatten().let { returne.addAll(it) }
        returne.addAll(DecodeUtils.intToBin(armorLightDone.size).toList())
        armorLightDone.map { DecodeUtils.intToBin(it).toList() }.flatten().let { returne.addAll(it) }
        returne.addAll(DecodeUtils.intToBin(armorHeavyDone.size).toList())
        armorHeavyDone.map { DecodeUtils.intToBin(it).toList() }.flatten().let { returne.addAll(it) }
        return returne.toByteArray()
    }

    override fun toMessage(): ByteArray {
        val returne = mutableListOf<Byte>()
        returne.addAll(DecodeUtils.shortToBin(bincoId.toShort()).toList())
        returne.addAll(toBin().toList())
        return returne.toByteArray()
    }

    companion object {
        const val BINCO_ID = 641
    }
}
