/*
 * Asks to claim the reward at one milestone on the free or premium track; the body is the
 * milestone int then the track flag, after the short id.
 */
package com.belvofen.pzoprotocol.battlepass

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

class BattlePassClaimRewardRequestBin(
    val milestone: Int,
    val isPremiumTrack: Boolean,
) : BincoInterface {
    companion object {
        val BINCO_ID = 713
    }

    override fun getBincoId(): Int = BINCO_ID

    override fun toBin(): ByteArray = DecodeUtils.intToBin(milestone) + DecodeUtils.boolToBin(isPremiumTrack)

    override fun toMessage(): ByteArray = DecodeUtils.shortToBin(BINCO_ID.toShort()) + toBin()
}
