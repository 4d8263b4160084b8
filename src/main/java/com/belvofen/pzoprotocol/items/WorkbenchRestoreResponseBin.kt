/*
 * Encodes a two-value workbench restore result: toBin yields a single status byte, and toMessage
 * puts the id 605, encoded by DecodeUtils.shortToBin, in front of that byte.
 */
package com.belvofen.pzoprotocol.items

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

enum class WorkbenchRestoreResponseBin(): BincoInterface {
    SUCCESS, FAIL;

    override fun toBin(): ByteArray {
        val byteList = mutableListOf<Byte>()
        when(this) {
            // SUCCESS encodes as byte 1 and FAIL as byte 2, so the body is always exactly one byte
            // long.
            SUCCESS -> {byteList.add(0x01)}
            FAIL -> {byteList.add(0x02)}
            else -> {throw Exception("Not found enum value")}
        }
        return byteList.toByteArray()
    }

    override fun toMessage(): ByteArray {
        val byteList = mutableListOf<Byte>();
        DecodeUtils.shortToBin(BINCO_ID.toShort()).forEach {
            byteList.add(it)
        }
        toBin().forEach{byteList.add(it)}
        return byteList.toByteArray()
    }

    companion object {
        val BINCO_ID = 605;

    }

    override fun getBincoId(): Int {
        return BINCO_ID;
    }
}
