/*
 * Builds the enter request as a bare message: toBin returns an empty array, so toMessage yields
 * only BINCO_ID 704 encoded by DecodeUtils.shortToBin, and the id alone conveys the request.
 */
package com.belvofen.pzoprotocol.quests

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

class EnterPodvalRequestBin : BincoInterface {
    override fun toBin(): ByteArray {
        val bytes = mutableListOf<Byte>()
        return bytes.toByteArray()
    }

    override fun toMessage(): ByteArray {
        val bytes = mutableListOf<Byte>()
        DecodeUtils.shortToBin(BINCO_ID.toShort()).forEach { bytes.add(it) }
        toBin().forEach { bytes.add(it) }
        return bytes.toByteArray()
    }

    override fun getBincoId(): Int {
        return BINCO_ID
    }

    companion object {
        val BINCO_ID = 704
    }
}
