/*
 * Serializes an idle update of x, y and a sequence number into a message in which the id 305,
 * encoded by DecodeUtils.shortToBin, comes before the body from toBin.
 */
package com.belvofen.pzoprotocol.moves

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

class IdleRequestBin(val x: Float, val y: Float, val seq: Int): BincoInterface {
    override fun toBin(): ByteArray {
        val byteList = mutableListOf<Byte>()
        // Field order is fixed as x, y, seq, so a reader must take the float, float and int
        // encodings in this same order.
        byteList.run { addAll(DecodeUtils.floatToBin(x).toTypedArray()) }
        byteList.run { addAll(DecodeUtils.floatToBin(y).toTypedArray()) }
        byteList.run { addAll(DecodeUtils.intToBin(seq).toTypedArray()) }
        return byteList.toByteArray()
    }

    override fun toMessage(): ByteArray {
        val byteList = mutableListOf<Byte>();
        // 305 fits in a Short, so toShort keeps the value unchanged.
        DecodeUtils.shortToBin(BINCO_ID.toShort()).forEach {
            byteList.add(it)
        }
        toBin().forEach{byteList.add(it)}
        return byteList.toByteArray()
    }

    companion object {
        val BINCO_ID = 305;

    }

    override fun getBincoId(): Int {
        return BINCO_ID;
    }
}
