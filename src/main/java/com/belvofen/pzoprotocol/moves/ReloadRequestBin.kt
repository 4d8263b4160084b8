/*
 * Encodes a reload request whose only payload is ammoStackId: toMessage writes the id 307 through
 * DecodeUtils.shortToBin and then appends the intToBin bytes from toBin.
 */
package com.belvofen.pzoprotocol.moves

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

class ReloadRequestBin(val ammoStackId: Int): BincoInterface {
    override fun toBin(): ByteArray {
        val byteList = mutableListOf<Byte>()
        // The body holds only this one int, with nothing after it.
        byteList.run { addAll(DecodeUtils.intToBin(ammoStackId).toTypedArray()) }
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
        val BINCO_ID = 307;

    }

    /**
     * Returns the same 307 that toMessage writes.
     */
    override fun getBincoId(): Int {
        return BINCO_ID;
    }
}
