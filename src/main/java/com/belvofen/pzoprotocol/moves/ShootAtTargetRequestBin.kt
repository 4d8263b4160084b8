/*
 * Encodes a shoot-at-target request: toMessage writes the id 311 through DecodeUtils.shortToBin,
 * then appends the body from toBin, which holds targetId, aimDirection and seq.
 */
package com.belvofen.pzoprotocol.moves

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

class ShootAtTargetRequestBin(val targetId: Int, val aimDirection: Float, val seq: Int): BincoInterface {
    override fun toBin(): ByteArray {
        val byteList = mutableListOf<Byte>()
        // The order is int, then float, then int; swapping these lines changes the byte layout of
        // the message.
        byteList.run { addAll(DecodeUtils.intToBin(targetId).toTypedArray()) }
        byteList.run { addAll(DecodeUtils.floatToBin(aimDirection).toTypedArray()) }
        byteList.run { addAll(DecodeUtils.intToBin(seq).toTypedArray()) }
        return byteList.toByteArray()
    }

    override fun toMessage(): ByteArray {
        val byteList = mutableListOf<Byte>();
        // 311 fits in a Short, so toShort keeps the value unchanged before it is encoded.
        DecodeUtils.shortToBin(BINCO_ID.toShort()).forEach {
            byteList.add(it)
        }
        toBin().forEach{byteList.add(it)}
        return byteList.toByteArray()
    }

    companion object {
        val BINCO_ID = 311;

    }

    override fun getBincoId(): Int {
        return BINCO_ID;
    }
}
