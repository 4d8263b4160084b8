/*
 * One battle-pass task's kind, target, progress, completion, premium-only flag and style number.
 */
package com.belvofen.pzocore.handlers.battlepass

import com.belvofen.pzoresources.battlepass.BattlePassQuestCatalog

data class BattlePassTaskSlot(
    val kind: BattlePassQuestCatalog.TrackKind,
    val target: Int,
    val progress: Int,
    val completed: Boolean,
    val premiumOnly: Boolean,
    val style: Int,
)
