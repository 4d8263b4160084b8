/*
 * Builds a drop-bolt-end message with no payload, so toMessage emits only the id 303 as encoded by
 * DecodeUtils.shortToBin.
 */
package com.belvofen.pzoprotocol.moves

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

class DropBoltEndRequestBin(): BincoInterface {
    /**
     * The body is always empty, so toMessage appends nothing after the id.
     */
    override fun toBin(): ByteArray {
        val byteList = mutableListOf<Byte>()


        return byteList.toByteArray()
    }

    override fun toMessage(): ByteArray {
        val byteList = mutableListOf<Byte>();
        DecodeUtils.shortToBin(BINCO_ID.toShort()).forEach {
            byteList.add(it)
        }
        toBin().forEach{byteList.add(it)}
        return byteList.toByteArray()
    }

    companion object {
        val BINCO_ID = 303;

    }

    /**
     * Returns the same 303 that toMessage writes.
     */
    override fun getBincoId(): Int {
        return BINCO_ID;
    }
}
