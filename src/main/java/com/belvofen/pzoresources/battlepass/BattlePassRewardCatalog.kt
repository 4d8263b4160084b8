/*
 * Maps battle-pass milestone levels to rewards on a free track and a premium track. A level's
 * position in MILESTONE_LEVELS is also its index into both track lists, so all three lists must
 * stay in the same order. Each reward type supplies its own short quantity label for display.
 */
package com.belvofen.pzoresources.battlepass

object BattlePassRewardCatalog {
    /** Промежуточные отметки. */
    val MILESTONE_LEVELS = intArrayOf(5, 10, 15, 20, 25, 30, 35, 40, 45, 50)

    sealed class Reward {
        abstract val quantityLabel: String

        data class Money(val amount: Int) : Reward() {
            override val quantityLabel: String = "x$amount"
        }

        data class Item(val typeItem: String, val count: Int) : Reward() {
            override val quantityLabel: String = "x$count"
        }

        data class Anomalite(val amount: Int) : Reward() {
            override val quantityLabel: String = "x$amount"
        }

        data class PremiumDays(val days: Int) : Reward() {
            override val quantityLabel: String = "${days}д"
        }

        data object Placeholder : Reward() {
            override val quantityLabel: String = ""
        }
    }

    val freeTrack: List<Reward> = listOf(
        Reward.Item("item_medicine_chest_2", 1),
        Reward.Item("item_detail_a1", 5),
        Reward.Item("item_vodka", 10),
        Reward.Item("item_detail_a2", 5),
        Reward.Item("item_medicine_chest_2", 2),
        Reward.Money(500),
        Reward.PremiumDays(3),
        Reward.Item("item_detail_a3", 10),
        Reward.Anomalite(150),
        Reward.Item("item_skin_val_izolenta", 1),
    )

    val premiumTrack: List<Reward> = listOf(
        Reward.Money(2500),
        Reward.Item("item_detail_vss", 5),
        Reward.Anomalite(150),
        Reward.Item("item_detail_107", 5),
        Reward.Item("item_metall", 5),
        Reward.Item("item_detail_vss", 10),
        Reward.Item("item_rezina", 5),
        Reward.Item("item_detail_107", 10),
        Reward.Anomalite(200),
        Reward.Item("item_skin_vss_izolenta", 1),
    )

    fun rewardAt(milestoneLevel: Int, premium: Boolean): Reward? {
        // Example: level 25 sits at index 4, so the free track gives Item("item_medicine_chest_2",
        // 2) and the premium track gives Item("item_metall", 5).
        val idx = MILESTONE_LEVELS.indexOf(milestoneLevel)
        if (idx < 0) return null
        // Returns null when the level is not a milestone, and also when the chosen track is
        // shorter than the milestone list.
        return if (premium) premiumTrack.getOrNull(idx) else freeTrack.getOrNull(idx)
    }

    /**
     * Returns -1 for any level not in MILESTONE_LEVELS, for example 12.
     */
    fun milestoneIndex(milestoneLevel: Int): Int = MILESTONE_LEVELS.indexOf(milestoneLevel)
}
