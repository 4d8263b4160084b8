/*
 * Sends two reset times, six lists of quest values, then the battle pass exp and level. Each list
 * is written as its size followed by its items, and nothing here checks that the lists share a
 * length.
 */
package com.belvofen.pzoprotocol.battlepass

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

class BattlePassQuestsResponseBin(
    val dailyResetMs: Long,
    val weeklyResetMs: Long,
    val kinds: List<Int>,
    val targets: List<Int>,
    val progress: List<Int>,
    val completed: List<Boolean>,
    val premiumOnly: List<Boolean>,
    val styles: List<Int>,
    val battlePassExp: Int,
    val battlePassLevel: Int,
) : BincoInterface {
    companion object {
        val BINCO_ID = 711
    }

    override fun getBincoId(): Int = BINCO_ID

    override fun toBin(): ByteArray {
        val result = ArrayList<Byte>()
        result.addAll(DecodeUtils.longToBin(dailyResetMs).toList())
        result.addAll(DecodeUtils.longToBin(weeklyResetMs).toList())
        // The int lists kinds, targets and progress come first, then the boolean lists, so a
        // decoder must read them in exactly this order.
        for (list in listOf(kinds, targets, progress)) {
            result.addAll(DecodeUtils.intToBin(list.size).toList())
            list.forEach { result.addAll(DecodeUtils.intToBin(it).toList()) }
        }
        for (list in listOf(completed, premiumOnly)) {
            result.addAll(DecodeUtils.intToBin(list.size).toList())
            list.forEach { result.addAll(DecodeUtils.boolToBin(it).toList()) }
        }
        // styles is an int list but is written after the two boolean lists, apart from the other
        // int lists, and must be read back in that place.
        result.addAll(DecodeUtils.intToBin(styles.size).toList())
        styles.forEach { result.addAll(DecodeUtils.intToBin(it).toList()) }
        result.addAll(DecodeUtils.intToBin(battlePassExp).toList())
        result.addAll(DecodeUtils.intToBin(battlePassLevel).toList())
        return result.toByteArray()
    }

    override fun toMessage(): ByteArray = DecodeUtils.shortToBin(BINCO_ID.toShort()) + toBin()
}
