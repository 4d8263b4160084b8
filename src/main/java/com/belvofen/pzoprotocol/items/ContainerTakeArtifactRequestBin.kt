/*
 * Encodes one container id as a Binco request; toMessage calls toBin, so the payload is whatever
 * intToBin emits for that id.
 */
package com.belvofen.pzoprotocol.items

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

class ContainerTakeArtifactRequestBin (
    val containerId: Int,
): BincoInterface {
    override fun toBin(): ByteArray {
        val array = mutableListOf<Byte>()
        array.addAll(DecodeUtils.intToBin(containerId).toList())

        return array.toByteArray()
    }

    override fun toMessage(): ByteArray {
        val array = mutableListOf<Byte>()
        // The type id goes first so a reader can choose the decoder; 725 fits a short unchanged.
        array.addAll(DecodeUtils.shortToBin(BINCO_ID.toShort()).toList())
        array.addAll(toBin().toList())

        return array.toByteArray()
    }

    override fun getBincoId(): Int {
        return BINCO_ID
    }

    companion object {
        const val BINCO_ID = 725
    }
}
