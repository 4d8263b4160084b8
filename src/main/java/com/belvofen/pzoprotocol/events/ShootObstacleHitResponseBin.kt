/*
 * Serializes two float coordinates into a binary message. toBin writes x, then y, through
 * DecodeUtils.floatToBin, and toMessage puts BINCO_ID, narrowed to a short, in front of that body.
 */
package com.belvofen.pzoprotocol.events

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

class ShootObstacleHitResponseBin(
    val x : Float,
    val y : Float
)  : BincoInterface {

    /**
     * x is written before y, so a reader must take them back in that order.
     */
    override fun toBin(): ByteArray {
        val bin : MutableList<Byte> = mutableListOf()
        DecodeUtils.floatToBin(
            x
        ).forEach {
            bin.add(it)
        }
        DecodeUtils.floatToBin(
            y
        ).forEach {
            bin.add(it)
        }
        return bin.toByteArray()
    }

    override fun toMessage(): ByteArray {
        val bytes : MutableList<Byte> = mutableListOf()
        DecodeUtils.shortToBin(BINCO_ID.toShort()).forEach {
            bytes.add(it)
        }
        toBin().forEach {
            bytes.add(it)
        }
        return bytes.toByteArray()
    }

    override fun getBincoId(): Int {
        return BINCO_ID
    }

    companion object{
        val BINCO_ID : Int = 156
    }
}
