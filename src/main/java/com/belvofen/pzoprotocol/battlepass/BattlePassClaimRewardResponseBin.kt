/*
 * Answers a claim with a success flag, a message and the claimed milestones of both tracks,
 * encoded in that field order after the short id.
 */
package com.belvofen.pzoprotocol.battlepass

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

class BattlePassClaimRewardResponseBin(
    val ok: Boolean,
    val message: String,
    val freeClaimed: List<Int>,
    val premiumClaimed: List<Int>,
) : BincoInterface {
    companion object {
        val BINCO_ID = 714
    }

    override fun getBincoId(): Int = BINCO_ID

    override fun toBin(): ByteArray {
        val result = ArrayList<Byte>()
        result.addAll(DecodeUtils.boolToBin(ok).toList())
        result.addAll(DecodeUtils.stringToBin(message).toList())
        // Each list goes out as its size then its items, free track first; e.g. freeClaimed [1, 3]
        // with an empty premiumClaimed gives 2, 1, 3, then 0.
        for (list in listOf(freeClaimed, premiumClaimed)) {
            result.addAll(DecodeUtils.intToBin(list.size).toList())
            list.forEach { result.addAll(DecodeUtils.intToBin(it).toList()) }
        }
        return result.toByteArray()
    }

    override fun toMessage(): ByteArray = DecodeUtils.shortToBin(BINCO_ID.toShort()) + toBin()
}
