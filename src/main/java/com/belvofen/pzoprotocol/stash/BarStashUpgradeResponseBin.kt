/*
 * Encodes the reply to a bar stash upgrade: toBin writes the success flag and then five ints in a
 * fixed order, and toMessage places the id 645, encoded as a short, before that body.
 */
package com.belvofen.pzoprotocol.stash

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

class BarStashUpgradeResponseBin(
    val ok: Boolean,
    val errorCode: Int,
    val upgradeRes: Int,
    val upgradeDonat: Int,
    val maxSlots: Int,
    val donatMoney: Int,
) : BincoInterface {
    override fun toBin(): ByteArray {
        val buffer = mutableListOf<Byte>()
        // The flag goes first, and a reader must take the ints in exactly this order; swapping two
        // of them would swap their meanings without any error.
        DecodeUtils.boolToBin(ok).forEach { buffer.add(it) }
        DecodeUtils.intToBin(errorCode).forEach { buffer.add(it) }
        DecodeUtils.intToBin(upgradeRes).forEach { buffer.add(it) }
        DecodeUtils.intToBin(upgradeDonat).forEach { buffer.add(it) }
        DecodeUtils.intToBin(maxSlots).forEach { buffer.add(it) }
        DecodeUtils.intToBin(donatMoney).forEach { buffer.add(it) }
        return buffer.toByteArray()
    }

    override fun toMessage(): ByteArray {
        val buffer = mutableListOf<Byte>()
        DecodeUtils.shortToBin(BINCO_ID.toShort()).forEach { buffer.add(it) }
        toBin().forEach { buffer.add(it) }
        return buffer.toByteArray()
    }

    companion object {
        val BINCO_ID = 645
    }

    override fun getBincoId(): Int {
        return BINCO_ID
    }
}
