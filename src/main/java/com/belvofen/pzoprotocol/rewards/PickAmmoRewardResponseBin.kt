/*
 * Serializes an ammo reward pick result as message 716. The body is only the code int, using the
 * SUCCESS through NO_SPACE values from PickAmmoRewardResponse.
 */
package com.belvofen.pzoprotocol.rewards

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

class PickAmmoRewardResponseBin(
    val code: Int,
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

        // The code is sent unchecked, so values above 3 pass through as well.
        DecodeUtils.intToBin(code).forEach {
            bytes.add(it)
        }

        return bytes.toByteArray()
    }

    companion object {
        val BINCO_ID = 716
    }
}
