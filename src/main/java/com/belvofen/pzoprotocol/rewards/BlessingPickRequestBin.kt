/*
 * Serializes a blessing pick request into bytes for message 530. toMessage puts the id, narrowed
 * to a short, ahead of the body from toBin. toBin writes roundId and then slot through
 * DecodeUtils.intToBin, so a reader must take the fields in that order.
 */
package com.belvofen.pzoprotocol.rewards

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

class BlessingPickRequestBin(
    val roundId: Int,
    val slot: Int,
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

        DecodeUtils.intToBin(roundId).forEach {
            bytes.add(it)
        }

        DecodeUtils.intToBin(slot).forEach {
            bytes.add(it)
        }

        return bytes.toByteArray()
    }

    companion object {
        val BINCO_ID = 530
    }
}
