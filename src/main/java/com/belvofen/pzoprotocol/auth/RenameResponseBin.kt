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
    override val bincoId: Int get() = 753

    /**
     * Order is ok, message, donatMoney, newName, the same leading fields as NickColorResponseBin.
     */
    override fun toBin(): ByteArray {
        return mutableListOf<Byte>().apply {
            this += DecodeUtils.boolToBin(ok)
            this += DecodeUtils.stringToBin(message)
            this += DecodeUtils.intToBin(donatMoney)
            this += DecodeUtils.stringToBin(newName)
        }.toByteArray()
    }

    /**
     * The id 753 must stay equal to BINCO_ID and bincoId.
     */
    override fun toMessage(): ByteArray {
        return mutableListOf<Byte>().apply {
            this += DecodeUtils.shortToBin(753)
            this += this@RenameResponseBin.toBin()
        }.toByteArray()
    }
}
