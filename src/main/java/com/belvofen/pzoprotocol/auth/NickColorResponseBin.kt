/*
 * Serializes a nick color reply into a payload of five fields in fixed order, and frames it behind
 * a type id 755 header.
 */
package com.belvofen.pzoprotocol.auth

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

class NickColorResponseBin(
    val ok: Boolean,
    val message: String,
    val donatMoney: Int,
    val color: String,
    val colorsPipe: String
): BincoInterface{
    companion object{
        val BINCO_ID = 755
    }
    override fun getBincoId(): Int = 755

    override fun toBin(): ByteArray {
        return mutableListOf<Byte>().apply {
            // The field order is ok, message, donatMoney, color, colorsPipe, each encoded by its
            // DecodeUtils helper. A decoder must read them in exactly this sequence.
            this += DecodeUtils.boolToBin(ok).toList()
            this += DecodeUtils.stringToBin(message).toList()
            this += DecodeUtils.intToBin(donatMoney).toList()
            this += DecodeUtils.stringToBin(color).toList()
            this += DecodeUtils.stringToBin(colorsPipe).toList()
        }.toByteArray()
    }

    override fun toMessage(): ByteArray {
        return mutableListOf<Byte>().apply {
            // The literal 755 must match BINCO_ID and getBincoId.
            this += DecodeUtils.shortToBin(755).toList()
            this += this@NickColorResponseBin.toBin().toList()
        }.toByteArray()
    }
}
