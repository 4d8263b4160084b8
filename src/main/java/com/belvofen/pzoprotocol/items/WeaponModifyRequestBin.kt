/*
 * Encodes a weapon id and a target type string; toBin writes the int, then the string, and
 * toMessage prefixes message id 602 as a short.
 */
package com.belvofen.pzoprotocol.items

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

class WeaponModifyRequestBin(
    val preWeaponId: Int,
    val targetTypeItem: String,
) : BincoInterface {
    companion object {
        val BINCO_ID: Int = 602
    }

    override fun toBin(): ByteArray {
        val data: MutableList<Byte> = mutableListOf<Byte>()
        DecodeUtils.intToBin(preWeaponId).forEach { data.add(it) }
        // The string goes last, and its byte layout is whatever DecodeUtils.stringToBin produces.
        DecodeUtils.stringToBin(targetTypeItem).forEach { data.add(it) }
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
