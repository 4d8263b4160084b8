/*
 * Serializes a rename reply as four fields in fixed order and frames it behind a type id 753
 * header.
 */
package com.belvofen.pzoprotocol.auth

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

class RenameResponseBin(
    val ok: Boolean,
    val message: String,
    val donatMoney: Int,
    val newName: String
): BincoInterface{
    companion object{
        val BINCO_ID = 753
    }
    override fun getBincoId(): Int = 753

    override fun toBin(): ByteArray {
        return mutableListOf<Byte>().apply {
            // The order is ok, message, donatMoney, newName, each written by its DecodeUtils
            // helper. The field types match the first four of NickColorResponseBin, but the header
            // id differs.
            this += DecodeUtils.boolToBin(ok).toList()
            this += DecodeUtils.stringToBin(message).toList()
            this += DecodeUtils.intToBin(donatMoney).toList()
            this += DecodeUtils.stringToBin(newName).toList()
        }.toByteArray()
    }

    override fun toMessage(): ByteArray {
        return mutableListOf<Byte>().apply {
            // The literal 753 must match BINCO_ID and getBincoId.
            this += DecodeUtils.shortToBin(753).toList()
            this += this@RenameResponseBin.toBin().toList()
        }.toByteArray()
    }
}
