/*
 * Serializes a gear exchange answer as the result code int, then five integer lists, each as its
 * size followed by its elements, in the order helmets, boots, medium, light, heavy armor.
 * toMessage puts the id 639, narrowed to a short, before that body. The lists use the same layout
 * as GearExchangeProgressResponseBin, which lacks only the leading result code.
 */
package com.belvofen.pzoprotocol.items

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

class GearExchangeResponseBin(
        val resultCode: Int,
        val helmetsDone: List<Int>,
        val bootsDone: List<Int>,
        val armorMediumDone: List<Int>,
        val armorLightDone: List<Int>,
        val armorHeavyDone: List<Int>
): BincoInterface {
    override fun getBincoId(): Int = BINCO_ID

    override fun toBin(): ByteArray {
        val returne = mutableListOf<Byte>()
        // The result code leads the body. For example, resultCode 1 with helmetsDone [2, 5] and
        // the other lists empty writes 1, 2, 2, 5, then four zero counts.
        returne.addAll(DecodeUtils.intToBin(resultCode).toList())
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
        const val BINCO_ID = 639
    }
}
