/*
 * Battle-pass tasks split into daily, weekly and special lists, with reset times.
 */
package com.belvofen.pzocore.handlers.battlepass

data class BattlePassTasksSnapshot(
    val dailyResetMs: Long,
    val weeklyResetMs: Long,
    val daily: List<BattlePassTaskSlot>,
    val weekly: List<BattlePassTaskSlot>,
    val special: List<BattlePassTaskSlot>,
)
