/*
 * Encodes a request with no fields: its body is empty, so toMessage yields only the short type id
 * 517.
 */
package com.belvofen.pzoprotocol

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

class UdpSessionTokenRequestBin : BincoInterface {
    /**
     * Returns an empty array, so the type id is the whole message.
     */
    override fun toBin(): ByteArray = ArrayList<Byte>().apply {}.toByteArray()

    override fun toMessage(): ByteArray {
        val arr =
            ArrayList<Byte>().apply {
                DecodeUtils.shortToBin(UdpSessionTokenRequestBin.BINCO_ID.toShort()).forEach { add(it) }
                this@UdpSessionTokenRequestBin.toBin().forEach { add(it) }
            }
        return arr.toByteArray()
    }

    override fun getBincoId(): Int = UdpSessionTokenRequestBin.BINCO_ID

    companion object {
        const val BINCO_ID = 517
    }
}
