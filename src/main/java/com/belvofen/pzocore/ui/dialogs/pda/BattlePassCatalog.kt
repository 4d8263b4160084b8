/*
 * Exposes the battle pass season title and premium price. It also exposes the free and premium
 * reward tracks and milestone levels, taken straight from the shared reward catalog, plus a fixed
 * list of four featured rewards.
 */
package com.belvofen.pzocore.ui.dialogs.pda

import com.belvofen.pzoresources.battlepass.BattlePassRewardCatalog

object BattlePassCatalog {
    const val SEASON_TITLE = "Контракт «Начало»"
    const val PREMIUM_PASS_PRICE = 499
    const val DAYS_LEFT_PLACEHOLDER = 10

    /**
     * This is the same array instance as the catalog's, so writing into it changes the shared
     * array.
     */
    val MILESTONE_LEVELS: IntArray = BattlePassRewardCatalog.MILESTONE_LEVELS

    val freeTrack: List<BattlePassRewardCatalog.Reward> = BattlePassRewardCatalog.freeTrack

    val premiumTrack: List<BattlePassRewardCatalog.Reward> = BattlePassRewardCatalog.premiumTrack

    val featuredRewards: List<BattlePassRewardCatalog.Reward> = listOf(
        BattlePassRewardCatalog.Reward.Anomalite(150),
        BattlePassRewardCatalog.Reward.Item("item_skin_val_izolenta", 1),
        BattlePassRewardCatalog.Reward.Item("item_detail_vss", 10),
        BattlePassRewardCatalog.Reward.Item("item_skin_vss_izolenta", 1),
    )
}
