/*
 * Serializes a level reward claim result as message 533, with the id written as a short ahead of
 * the toBin body.
 */
package com.belvofen.pzoprotocol.rewards

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

class LevelRewardClaimResponseBin(
    val code: Int,
    val claimed: List<Int>,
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

        DecodeUtils.intToBin(code).forEach {
            bytes.add(it)
        }

        // The list size comes before the entries so a reader can tell where the list ends. Claimed
        // [4] gives code, 1, 4; an empty list gives code, 0.
        DecodeUtils.intToBin(claimed.size).forEach {
            bytes.add(it)
        }

        claimed.forEach { reward ->
            DecodeUtils.intToBin(reward).forEach {
                bytes.add(it)
            }
        }

        return bytes.toByteArray()
    }

    companion object {
        val BINCO_ID = 533
    }
}
