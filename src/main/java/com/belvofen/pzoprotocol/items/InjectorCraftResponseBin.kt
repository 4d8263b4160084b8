/*
 * Encodes an injector craft outcome as one byte, 1 for SUCCESS through 6 for NO_SPACE in
 * declaration order, and toMessage puts the id 741 as a short in front. The codes are written out
 * by hand rather than taken from ordinal.
 */
package com.belvofen.pzoprotocol.items

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

enum class InjectorCraftResponseBin: BincoInterface {
    SUCCESS, FAIL, NOT_AT_WORKBENCH, INVALID, NOT_ENOUGH, NO_SPACE;

    override fun getBincoId(): Int = BINCO_ID

    override fun toBin(): ByteArray {
        val returne = mutableListOf<Byte>()
        // For example, NOT_ENOUGH gives the one-byte body [5].
        when (this) {
            SUCCESS -> returne.add(1)
            FAIL -> returne.add(2)
            NOT_AT_WORKBENCH -> returne.add(3)
            INVALID -> returne.add(4)
            NOT_ENOUGH -> returne.add(5)
            NO_SPACE -> returne.add(6)
            else -> throw Exception("Not found enum value")
        }
        return returne.toByteArray()
    }

    override fun toMessage(): ByteArray {
        val returne = mutableListOf<Byte>()
        returne.addAll(DecodeUtils.shortToBin(bincoId.toShort()).toList())
        returne.addAll(toBin().toList())
        return returne.toByteArray()
    }

    companion object {
        const val BINCO_ID = 741
    }
}
