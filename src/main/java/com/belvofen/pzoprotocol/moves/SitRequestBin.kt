/*
 * Encodes a request with no payload: toBin always returns an empty array, so toMessage yields only
 * the short-encoded id 309.
 */
package com.belvofen.pzoprotocol.moves

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

class SitRequestBin() : BincoInterface {
    override fun getBincoId(): Int = BINCO_ID

    /**
     * With no fields, the message is identified by its id alone.
     */
    override fun toBin(): ByteArray {
        val result: ArrayList<Byte> = ArrayList()

        return result.toByteArray()
    }

    override fun toMessage(): ByteArray {
        val result: ArrayList<Byte> = ArrayList()

        DecodeUtils.shortToBin(BINCO_ID.toShort()).forEach { result.add(it) }

        toBin().forEach { result.add(it) }

        return result.toByteArray()
    }

    companion object {
        val BINCO_ID: Int = 309
    }
}
