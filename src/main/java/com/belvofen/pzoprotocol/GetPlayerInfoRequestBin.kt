/*
 * Encodes a player-info request: toMessage writes BINCO_ID through DecodeUtils.shortToBin, then
 * appends the toBin body, which holds only targetId encoded by DecodeUtils.intToBin.
 */
package com.belvofen.pzoprotocol

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

class GetPlayerInfoRequestBin(
    val targetId: Int
): BincoInterface {
    companion object {
        val BINCO_ID = 512
    }

    override fun getBincoId(): Int = BINCO_ID

    override fun toBin(): ByteArray {
        val bin = ArrayList<Byte>()

        // The byteId variable here holds the encoded targetId, not the message id.
        val byteId = DecodeUtils.intToBin(targetId)
        byteId.forEach {
            bin.add(it)
        }

        return bin.toByteArray()
    }

    override fun toMessage(): ByteArray {
        val bin = ArrayList<Byte>()
        val byteId = DecodeUtils.shortToBin(BINCO_ID.toShort())
        byteId.forEach {
            bin.add(it)
        }

        val body = toBin()
        body.forEach {
            bin.add(it)
        }

        return bin.toByteArray()
    }
}
