/*
 * Encodes the detector scan request, which has no payload, so its message is just the id header.
 */
package com.belvofen.pzoprotocol.items

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

class ScanDetectorRequestBin : BincoInterface {

    override fun toBin(): ByteArray {
        // An empty payload, so toMessage emits only the bytes of id 721.
        return listOf<Byte>().toByteArray()
    }

    override fun toMessage(): ByteArray {
        val res = mutableListOf<Byte>()
        DecodeUtils.shortToBin(721).forEach { res.add(it) }
        toBin().forEach { res.add(it) }
        return res.toByteArray()
    }

    override fun getBincoId() = BINCO_ID

    companion object {
        val BINCO_ID = 721
    }
}
