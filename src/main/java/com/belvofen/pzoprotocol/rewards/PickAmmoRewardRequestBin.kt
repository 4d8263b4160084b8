/*
 * Serializes an ammo reward pick request as message 715. toMessage writes the id as a short, then
 * toBin writes caliberIndex as one int.
 */
package com.belvofen.pzoprotocol.rewards

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

class PickAmmoRewardRequestBin(
    val caliberIndex: Int,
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

        DecodeUtils.intToBin(caliberIndex).forEach {
            bytes.add(it)
        }

        return bytes.toByteArray()
    }

    companion object {
        /**
         * 715 lies within the short range, so the toShort call in toMessage keeps it intact.
         */
        val BINCO_ID = 715
    }
}
