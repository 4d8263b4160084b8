/*
 * Serializes a dead decision request as message 536. toMessage writes the id as a short, followed
 * by the single field from toBin, the action int.
 */
package com.belvofen.pzoprotocol.rewards

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

class DeadDecisionRequestBin(
    val action: Int,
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

        // The action is written as given, so a value other than the RESPAWN_NOW or WAIT_HELP
        // constants is not rejected here.
        DecodeUtils.intToBin(action).forEach {
            bytes.add(it)
        }

        return bytes.toByteArray()
    }

    companion object {
        val BINCO_ID = 536
    }
}
