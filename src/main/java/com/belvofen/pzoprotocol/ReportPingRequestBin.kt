/*
 * Encodes a ping report with ID 525 whose body is pingMs written by intToBin; toMessage prefixes
 * the Short ID.
 */
package com.belvofen.pzoprotocol

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

class ReportPingRequestBin(
    val pingMs: Int
) : BincoInterface {
    companion object {
        val BINCO_ID = 525
    }

    override fun getBincoId(): Int = BINCO_ID
    override fun toBin(): ByteArray {
        val result = mutableListOf<Byte>()
        // pingMs is written as given; zero or negative values are not rejected here.
        val pingMsBytes = DecodeUtils.intToBin(pingMs)
        for (byte in pingMsBytes) result.add(byte)
        return result.toByteArray()
    }

    override fun toMessage(): ByteArray {
        val result = mutableListOf<Byte>()
        // 525 is within Short range, so toShort keeps it unchanged.
        val bincoIdBytes = DecodeUtils.shortToBin(bincoId.toShort())
        for (byte in bincoIdBytes) result.add(byte)
        val messageBytes = toBin()
        for (byte in messageBytes) result.add(byte)
        return result.toByteArray()
    }
}
