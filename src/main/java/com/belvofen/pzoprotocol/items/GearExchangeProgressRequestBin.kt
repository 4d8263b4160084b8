/*
 * Progress request with no payload: toBin is empty, so toMessage emits only the 640 type id.
 */
package com.belvofen.pzoprotocol.items

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

class GearExchangeProgressRequestBin (
): BincoInterface {
    override fun toBin(): ByteArray {
        val array = mutableListOf<Byte>()

        return array.toByteArray()
    }

    override fun toMessage(): ByteArray {
        val array = mutableListOf<Byte>()
        array.addAll(DecodeUtils.shortToBin(BINCO_ID.toShort()).toList())
        array.addAll(toBin().toList())

        return array.toByteArray()
    }

    override fun getBincoId(): Int {
        return BINCO_ID
    }

    companion object {
        const val BINCO_ID = 640
    }
}
