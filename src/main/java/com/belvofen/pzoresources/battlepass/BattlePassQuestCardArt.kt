/*
 * Chooses one of four quest-card backgrounds from a slot's row type and premium flags, and maps
 * that style to an image path under the battle pass UI folder. styleForSlot's result feeds
 * backgroundPath.
 */
package com.belvofen.pzoresources.battlepass

object BattlePassQuestCardArt {

    private const val BASE = "ui/battle_pass/"

    enum class CardStyle {
        REGULAR,
        PREMIUM,
        SPECIAL,
        SPECIAL_PREMIUM
    }

    fun styleForSlot(
        specialRow: Boolean,
        premiumOnly: Boolean,
        style: Int
    ): CardStyle = when {
        // On a special row, premium needs premiumOnly or a style of 2 or more, so style 1 alone
        // stays SPECIAL. Off that row, style 1 already means PREMIUM.
        specialRow && (premiumOnly || style >= 2) -> CardStyle.SPECIAL_PREMIUM
        specialRow -> CardStyle.SPECIAL
        premiumOnly || style >= 1 -> CardStyle.PREMIUM
        else -> CardStyle.REGULAR
    }

    fun backgroundPath(style: CardStyle): String = when (style) {
        CardStyle.REGULAR -> "${BASE}quest_card_regular.png"
        CardStyle.PREMIUM -> "${BASE}quest_card_premium.png"
        CardStyle.SPECIAL -> "${BASE}quest_card_special.png"
        CardStyle.SPECIAL_PREMIUM -> "${BASE}quest_card_special_premium.png"
    }
}
