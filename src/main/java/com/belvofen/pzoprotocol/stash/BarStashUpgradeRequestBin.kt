/*
 * Encodes a bar stash upgrade request: toBin writes only the payment type, and toMessage puts the
 * id 644, encoded as a short, in front of it.
 */
package com.belvofen.pzoprotocol.stash

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

class BarStashUpgradeRequestBin(
    val paymentType: Int,
) : BincoInterface {
    override fun toBin(): ByteArray {
        val buffer = mutableListOf<Byte>()
        // The value is written as given; nothing here checks it against the PAY_ constants of the
        // request interface.
        DecodeUtils.intToBin(paymentType).forEach { buffer.add(it) }
        return buffer.toByteArray()
    }

    override fun toMessage(): ByteArray {
        val buffer = mutableListOf<Byte>()
        DecodeUtils.shortToBin(BINCO_ID.toShort()).forEach { buffer.add(it) }
        toBin().forEach { buffer.add(it) }
        return buffer.toByteArray()
    }

    companion object {
        val BINCO_ID = 644
    }

    override fun getBincoId(): Int {
        return BINCO_ID
    }
}
