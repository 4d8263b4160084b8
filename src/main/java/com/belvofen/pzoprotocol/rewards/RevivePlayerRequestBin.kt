/*
 * Serializes a revive request as message 538. toMessage writes the id as a short, then toBin
 * writes targetPlayerId followed by medkitChoice.
 */
package com.belvofen.pzoprotocol.rewards

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

class RevivePlayerRequestBin(
    val targetPlayerId: Int,
    val medkitChoice: Int,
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

        DecodeUtils.intToBin(targetPlayerId).forEach {
            bytes.add(it)
        }

        // The order matters. Both fields are ints with the same encoding, so swapping these blocks
        // would make a reader take the medkit choice as the player id.
        DecodeUtils.intToBin(medkitChoice).forEach {
            bytes.add(it)
        }

        return bytes.toByteArray()
    }

    companion object {
        val BINCO_ID = 538
    }
}
