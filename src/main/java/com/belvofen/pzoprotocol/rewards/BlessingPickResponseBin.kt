/*
 * Serializes a blessing pick result as message 531, with the id written as a short before the
 * body.
 */
package com.belvofen.pzoprotocol.rewards

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

class BlessingPickResponseBin(
    val code: Int,
    val chosenSlot: Int,
    val rewards: List<Int>,
) : BincoInterface {

    override fun toMessage(): ByteArray {
        val bytes = mutableListOf<Byte>()

        // 531 fits in a short, so toShort keeps the value unchanged.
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

        DecodeUtils.intToBin(chosenSlot).forEach {
            bytes.add(it)
        }

        // The count goes ahead of the entries so a reader knows how many ints follow. For rewards
        // [7, 9] the body is code, chosenSlot, 2, 7, 9; an empty list writes only the count 0.
        DecodeUtils.intToBin(rewards.size).forEach {
            bytes.add(it)
        }

        rewards.forEach { reward ->
            DecodeUtils.intToBin(reward).forEach {
                bytes.add(it)
            }
        }

        return bytes.toByteArray()
    }

    companion object {
        val BINCO_ID = 531
    }
}
