/*
 * Serializes an artifact charge request as artifactId and then mglaItemId, both written as ints
 * via DecodeUtils; toMessage puts the short id 278 ahead of them.
 */
package com.belvofen.pzoprotocol.items

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

class ArtifactChargeRequestBin(
        val artifactId: Int,
        val mglaItemId: Int
) : BincoInterface {

    override fun getBincoId(): Int = BINCO_ID

    override fun toBin(): ByteArray {
        val result = mutableListOf<Byte>()
        DecodeUtils.intToBin(artifactId).forEach { result.add(it) }
        DecodeUtils.intToBin(mglaItemId).forEach { result.add(it) }
        return result.toByteArray()
    }

    override fun toMessage(): ByteArray {
        val result = mutableListOf<Byte>()
        DecodeUtils.shortToBin(bincoId.toShort()).forEach { result.add(it) }
        toBin().forEach { result.add(it) }
        return result.toByteArray()
    }

    companion object {

        /**
         * ArtifactChargeResponseBin uses the next id, 279.
         */
        val BINCO_ID = 278
    }
}
