/*
 * Encodes a response holding one string token, laid out like the bind request but under type id
 * 518: first the short id, then the token bytes from DecodeUtils.stringToBin.
 */
package com.belvofen.pzoprotocol

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

class UdpSessionTokenResponseBin(
    val token: String,
) : BincoInterface {
    override fun toBin(): ByteArray {
        val arr =
            ArrayList<Byte>().apply {
                // Any handling of the string's length is left to stringToBin, and this method adds
                // nothing around it.
                DecodeUtils.stringToBin(token).forEach { add(it) }
            }
        return arr.toByteArray()
    }

    override fun toMessage(): ByteArray {
        val arr =
            ArrayList<Byte>().apply {
                DecodeUtils.shortToBin(UdpSessionTokenResponseBin.BINCO_ID.toShort()).forEach { add(it) }
                this@UdpSessionTokenResponseBin.toBin().forEach { add(it) }
            }
        return arr.toByteArray()
    }

    override fun getBincoId(): Int = UdpSessionTokenResponseBin.BINCO_ID

    companion object {
        const val BINCO_ID = 518
    }
}
