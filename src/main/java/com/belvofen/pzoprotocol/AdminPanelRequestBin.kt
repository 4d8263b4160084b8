/*
 * Encodes an admin panel request under binco id 515. toBin writes the five fields through
 * DecodeUtils, and toMessage puts the id, encoded as a short, in front of that payload so a reader
 * can identify the message type first.
 */
package com.belvofen.pzoprotocol

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

class AdminPanelRequestBin(
    val operation: Int,
    val targetPlayerName: String,
    val stringParam: String,
    val intParam1: Int,
    val intParam2: Int
): BincoInterface {

    companion object {
        val BINCO_ID = 515
    }

    override fun getBincoId(): Int = BINCO_ID

    /**
     * The field order is the wire format: operation, target name, string parameter, intParam1,
     * intParam2. Any decoder must read the fields in this same order.
     */
    override fun toBin(): ByteArray {
        return DecodeUtils.run {
            val result = ArrayList<Byte>()
            intToBin(operation).forEach { result.add(it) }
            stringToBin(targetPlayerName).forEach { result.add(it) }
            stringToBin(stringParam).forEach { result.add(it) }
            intToBin(intParam1).forEach { result.add(it) }
            intToBin(intParam2).forEach { result.add(it) }

            result.toByteArray()
        }
    }

    override fun toMessage(): ByteArray {
        val result = mutableListOf<Byte>()
        DecodeUtils.shortToBin(BINCO_ID.toShort()).forEach { result.add(it) }
        toBin().forEach { result.add(it) }

        return result.toByteArray()
    }
}
