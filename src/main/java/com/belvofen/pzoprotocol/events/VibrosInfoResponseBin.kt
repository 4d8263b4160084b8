/*
 * Holds four numeric values and encodes them into a tagged binary message. toBin joins iterations,
 * ost, vibrostime and timeuron in that order, using intToBin for the Ints and floatToBin for the
 * Float. toMessage prefixes that result with BINCO_ID as a short. The getters return the
 * constructor values unchanged and match the VibrosInfoResponse method names, although the class
 * declares only BincoInterface.
 */
package com.belvofen.pzoprotocol.events

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

class VibrosInfoResponseBin   (
    private val iterations: Int,
    private val ost: Int,
    private val vibrostime: Float,
    private val timeuron: Int
) : BincoInterface{

    /**
     * This order is the wire layout, and any decoder must follow it exactly.
     */
    override fun toBin(): ByteArray {
        val bin : MutableList<Byte> = mutableListOf()
        DecodeUtils.intToBin(iterations).forEach {
            bin.add(it)
        }
        DecodeUtils.intToBin(ost).forEach {
            bin.add(it)
        }
        DecodeUtils.floatToBin(vibrostime).forEach {
            bin.add(it)
        }
        DecodeUtils.intToBin(timeuron).forEach {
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

    fun getIterations(): Int {
        return this.iterations
    }

    fun getOst(): Int {
        return this.ost
    }

    fun getVibrostime(): Float {
        return this.vibrostime
    }

    fun getTimeuron(): Int {
        return this.timeuron
    }

    companion object{
        val BINCO_ID : Int = 154
    }
}
