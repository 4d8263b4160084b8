/*
 * Encodes the craft result as a message: id 621 as a short, then one status byte from toBin.
 */
package com.belvofen.pzoprotocol.items

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

enum class VssBlueprintCraftResponseBin : BincoInterface {
    SUCCESS,
    FAIL,
    ;

    companion object {
        val BINCO_ID: Int = 621
    }

    /**
     * The codes are fixed at 1 for SUCCESS and 2 for FAIL rather than the ordinals 0 and 1, so
     * reordering the constants leaves the bytes unchanged.
     */
    override fun toBin(): ByteArray {
        val data: MutableList<Byte> = mutableListOf<Byte>()
        when (this) {
            SUCCESS -> data.add(1)
            FAIL -> data.add(2)
            else -> throw Exception("Not found enum value")
        }
        return data.toByteArray()
    }

    override fun toMessage(): ByteArray {
        val data: MutableList<Byte> = mutableListOf<Byte>()
        DecodeUtils.shortToBin(BINCO_ID.toShort()).forEach { data.add(it) }
        toBin().forEach { data.add(it) }
        return data.toByteArray()
    }

    override fun getBincoId(): Int {
        return BINCO_ID
    }
}
