/*
 * Encodes the weapon change result as message id 603, written as a short, followed by a single
 * status byte.
 */
package com.belvofen.pzoprotocol.items

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

enum class WeaponModifyResponseBin : BincoInterface {
    SUCCESS,
    FAIL,
    ;

    companion object {
        val BINCO_ID: Int = 603
    }

    /**
     * With the codes 1 for SUCCESS and 2 for FAIL, FAIL.toMessage() ends with the byte 2 after the
     * id bytes.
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
