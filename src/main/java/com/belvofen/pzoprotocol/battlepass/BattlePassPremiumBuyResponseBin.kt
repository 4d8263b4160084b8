/*
 * Reports a premium purchase as a success flag, a message, the donatMoney value and whether
 * premium is active, encoded in that order after the short id.
 */
package com.belvofen.pzoprotocol.battlepass

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

class BattlePassPremiumBuyResponseBin(
    val ok: Boolean,
    val message: String,
    val donatMoney: Int,
    val battlePassPremiumActive: Boolean,
) : BincoInterface {
    companion object {
        val BINCO_ID = 709
    }

    override fun getBincoId(): Int = BINCO_ID

    override fun toBin(): ByteArray = DecodeUtils.boolToBin(ok) + DecodeUtils.stringToBin(message) +
        DecodeUtils.intToBin(donatMoney) + DecodeUtils.boolToBin(battlePassPremiumActive)

    override fun toMessage(): ByteArray = DecodeUtils.shortToBin(BINCO_ID.toShort()) + toBin()
}
