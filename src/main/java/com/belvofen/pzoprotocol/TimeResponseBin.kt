/*
 * Encodes a time response whose body is only the time integer, with toMessage putting type id 507,
 * as a short, in front of that body.
 */
package com.belvofen.pzoprotocol

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

class TimeResponseBin(
    val time: Int,
) : BincoInterface {
    override fun toBin(): ByteArray {
        val arr =
            ArrayList<Byte>().apply {
                DecodeUtils.intToBin(time).forEach { add(it) }
            }
        return arr.toByteArray()
    }

    /**
     * The header comes first and the body follows, the same layout every message type here uses.
     */
    override fun toMessage(): ByteArray {
        val arr =
            ArrayList<Byte>().apply {
                DecodeUtils.shortToBin(BINCO_ID.toShort()).forEach { add(it) }
                this@TimeResponseBin.toBin().forEach { add(it) }
            }
        return arr.toByteArray()
    }

    override fun getBincoId(): Int = BINCO_ID

    companion object {
        const val BINCO_ID = 507
    }
}
