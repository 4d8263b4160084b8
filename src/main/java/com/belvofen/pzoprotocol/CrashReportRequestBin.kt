/*
 * Holds a report string and encodes it as a message. toBin yields only the DecodeUtils string
 * encoding of report, and toMessage puts the id 502 from getBincoId in front of it.
 */
package com.belvofen.pzoprotocol

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

class CrashReportRequestBin(report: String) : BincoInterface {
    companion object {
        val BINCO_ID = 502
    }

    override fun getBincoId(): Int {
        return BINCO_ID
    }

    override fun toBin(): ByteArray {
        val byteList = ArrayList<Byte>()
        var binToAppend: ByteArray
        binToAppend = DecodeUtils.stringToBin(this.report)
        for (byte in binToAppend) byteList.add(byte)

        return byteList.toByteArray()
    }

    override fun toMessage(): ByteArray {
        val byteList = ArrayList<Byte>()
        var binToAppend: ByteArray
        binToAppend = DecodeUtils.shortToBin(getBincoId().toShort())
        for (byte in binToAppend) byteList.add(byte)
        binToAppend = toBin()
        for (byte in binToAppend) byteList.add(byte)
        return byteList.toByteArray()
    }

    /**
     * Declared after the methods but initialized during construction, so report is already set
     * whenever toBin runs.
     */
    val report: String =
        report
}
