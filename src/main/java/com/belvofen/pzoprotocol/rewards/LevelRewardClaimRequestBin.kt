/*
 * Serializes a level reward claim request as message 532. toMessage writes the id as a short, then
 * toBin writes the index int through DecodeUtils.intToBin.
 */
package com.belvofen.pzoprotocol.rewards

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

class LevelRewardClaimRequestBin(
    val index: Int,
) : BincoInterface {

    override fun toMessage(): ByteArray {
        val bytes = mutableListOf<Byte>()

        DecodeUtils.shortToBin(BINCO_ID.toShort()).forEach {
            bytes.add(it)
        }

        this.toBin().forEach {
            bytes.add(it)
        }

        return bytes.toByteArray()
    }

    override fun getBincoId(): Int {
        return BINCO_ID
    }

    override fun toBin(): ByteArray {
        val bytes = mutableListOf<Byte>()

        // No range check happens here, so a negative index is sent as is.
        DecodeUtils.intToBin(index).forEach {
            bytes.add(it)
        }

        return bytes.toByteArray()
    }

    companion object {
        val BINCO_ID = 532
    }
}
