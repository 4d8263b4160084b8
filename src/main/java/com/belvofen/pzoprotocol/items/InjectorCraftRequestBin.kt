/*
 * Encodes an injector craft request whose body is only the recipe id as an int from
 * DecodeUtils.intToBin, and toMessage puts the id 740, narrowed to a short, in front of it.
 */
package com.belvofen.pzoprotocol.items

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

class InjectorCraftRequestBin(
        val recipeId: Int
): BincoInterface {
    override fun getBincoId(): Int = BINCO_ID

    override fun toBin(): ByteArray {
        val returne = mutableListOf<Byte>()
        returne.addAll(DecodeUtils.intToBin(recipeId).toList())
        return returne.toByteArray()
    }

    override fun toMessage(): ByteArray {
        val returne = mutableListOf<Byte>()
        returne.addAll(DecodeUtils.shortToBin(bincoId.toShort()).toList())
        returne.addAll(toBin().toList())
        return returne.toByteArray()
    }

    companion object {
        const val BINCO_ID = 740
    }
}
