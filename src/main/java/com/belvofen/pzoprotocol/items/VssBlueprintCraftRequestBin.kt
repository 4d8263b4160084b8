/*
 * Encodes the reserved int as the whole body; toMessage writes message id 620 as a short, then
 * appends the toBin bytes.
 */
package com.belvofen.pzoprotocol.items

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

class VssBlueprintCraftRequestBin(
    val reserved: Int,
) : BincoInterface {
    companion object {
        val BINCO_ID: Int = 620
    }

    override fun toBin(): ByteArray {
        val data: MutableList<Byte> = mutableListOf<Byte>()
        // The value is written as given, so a zero still takes its full int encoding.
        DecodeUtils.intToBin(reserved).forEach { data.add(it) }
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
