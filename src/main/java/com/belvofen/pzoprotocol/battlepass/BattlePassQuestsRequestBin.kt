/*
 * Has no fields, so the body is empty and the encoded message consists only of the short id.
 */
package com.belvofen.pzoprotocol.battlepass

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

class BattlePassQuestsRequestBin : BincoInterface {
    companion object {
        val BINCO_ID = 710
    }

    override fun getBincoId(): Int = BINCO_ID

    override fun toBin(): ByteArray = ByteArray(0)

    override fun toMessage(): ByteArray = DecodeUtils.shortToBin(BINCO_ID.toShort()) + toBin()
}
