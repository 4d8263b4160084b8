/*
 * Encodes a teleport-state message. toBin writes mapObjectId, mTime, t, kx and ky in that fixed
 * order. toMessage puts id 458, as a short, ahead of that body.
 */
package com.belvofen.pzoprotocol.states

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

class TeleportStateResponseBin(
    val mapObjectId: Int,
    val mTime: Float,
    val t: Boolean,
    val kx: Float,
    val ky: Float
) : BincoInterface {
    override fun getBincoId() = BINCO_ID;

    override fun toBin(): ByteArray {
        val bytesArray = ArrayList<Byte>()

        // A reader must take these values in exactly this order: an int, a float, a boolean and
        // two floats.
        DecodeUtils.intToBin(mapObjectId).forEach { bytesArray.add(it) }
        DecodeUtils.floatToBin(mTime).forEach { bytesArray.add(it) }
        // The boolean sits between the floats, so its encoded width decides where kx begins.
        DecodeUtils.boolToBin(t).forEach { bytesArray.add(it) }
        DecodeUtils.floatToBin(kx).forEach { bytesArray.add(it) }
        DecodeUtils.floatToBin(ky).forEach { bytesArray.add(it) }

        return bytesArray.toByteArray()
    }

    override fun toMessage(): ByteArray {
        val bytesArray = ArrayList<Byte>()

        // The value 458 fits in a Short, so toShort keeps it unchanged.
        DecodeUtils.shortToBin(BINCO_ID.toShort()).forEach { bytesArray.add(it) }
        toBin().forEach { bytesArray.add(it) }

        return bytesArray.toByteArray()
    }

    companion object {
        val BINCO_ID = 458
    }
}
