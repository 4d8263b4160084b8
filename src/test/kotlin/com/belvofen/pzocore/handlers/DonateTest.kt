/*
 * Checks the donate and battle pass replies as HandlersRouter applies them to the hero, and the
 * helpers behind the shop: case rolls, token prices, pass levels and pass rewards. Replies are
 * pushed with TestGdx.push into a GameState from TestGdx.gameState. The hero is set on the state
 * first so the handlers have one to change.
 */
package com.belvofen.pzocore.handlers

import com.belvofen.binco.BincoInterface
import com.belvofen.pzocore.TestGdx
import com.belvofen.pzocore.entities.Hero
import com.belvofen.pzoprotocol.DonateBuyResponseBin
import com.belvofen.pzoprotocol.battlepass.BattlePassClaimRewardResponseBin
import com.belvofen.pzoprotocol.battlepass.BattlePassPremiumBuyResponseBin
import com.belvofen.pzoresources.battlepass.BattlePassProgression
import com.belvofen.pzoresources.battlepass.BattlePassRewardCatalog
import com.belvofen.pzoresources.battlepass.BattlePassRewardCatalog.Reward
import com.belvofen.pzoresources.donate.DonateCaseLoot
import com.belvofen.pzoresources.donate.PremiumTokens
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import kotlin.random.Random

class DonateTest {
    private val state = TestGdx.gameState()

    private fun push(msg: BincoInterface) = TestGdx.push(state, msg)

    @Test
    fun purchaseAndPassRepliesUpdateTheHero() {
        val hero = Hero(7, state.connection, state).apply { donatMoney = 1000 }
        state.hero = hero
        push(DonateBuyResponseBin(true, 580, "Покупка совершена", "", 0, -1, 0, 0))
        // After each purchase reply, donatMoney equals the number that reply carries: 580 here and
        // 81 after the premium buy.
        assertEquals(580, hero.donatMoney)
        push(BattlePassPremiumBuyResponseBin(true, "Премиум-пропуск куплен", 81, true))
        assertEquals(81 to true, hero.donatMoney to hero.battlePassPremiumActive)
        // Two claim replies arrive in a row, the second one refused. The assertion after them
        // checks only the sets left by the last reply.
        push(BattlePassClaimRewardResponseBin(true, "Награда получена", listOf(5), listOf(5, 10)))
        // A refused claim still carries the server's sets, which replace the hero's.
        push(BattlePassClaimRewardResponseBin(false, "Награда уже получена", listOf(5), listOf(5, 10)))
        // The premium claims are turned into a set, so only their members are compared.
        assertEquals(setOf(5) to setOf(5, 10), hero.battlePassFreeClaimed to hero.battlePassPremiumClaimed.toSet())
    }

    @Test
    fun aCaseRollIsTheRowTheWheelStopsOnAndPricesComeFromTheCatalogs() {
        // A fixed seed makes the 150 rolls, 3 case codes times 50, the same on every run.
        val random = Random(1)
        for (code in listOf(DonateCaseLoot.CODE_AMMO_CASE, DonateCaseLoot.CODE_SECRET_CASE, DonateCaseLoot.CODE_LESNIK_CASE)) {
            repeat(50) {
                // rollWithIndex returns the row index and the outcome together. The outcome must
                // be the row of outcomesFor at that same index.
                val (index, outcome) = DonateCaseLoot.rollWithIndex(code, random)
                assertEquals(DonateCaseLoot.outcomesFor(code)[index], outcome)
            }
        }
        // A weekly case tier code is rejected with IllegalArgumentException. This call leaves out
        // the random argument.
        assertThrows<IllegalArgumentException> { DonateCaseLoot.rollWithIndex(DonateCaseLoot.WeeklyCaseTier.COMMON.code) }
        // priceFor takes both shop codes and token item codes, and gives null for a code it has no
        // price for.
        assertEquals(listOf(420, 1440, null), listOf("premium_7d", "item_premium_token_30d", "premium_1d").map(PremiumTokens::priceFor))
        assertEquals("item_premium_token_14d", PremiumTokens.tokenForShopCode("premium_14d"))
    }

    @Test
    fun passLevelsAndMilestones() {
        // levelFromExp stays within 1 to 50: negative exp gives level 1, a very large value stops
        // at 50, and 40 and 160 give 2 and 5.
        assertEquals(listOf(1, 2, 5, 50), listOf(-5, 40, 160, 99_999).map(BattlePassProgression::levelFromExp))
        assertEquals(Reward.Money(2500), BattlePassRewardCatalog.rewardAt(5, true))
        // rewardAt gives null for a level that has no reward on the track chosen by the Boolean.
        assertNull(BattlePassRewardCatalog.rewardAt(7, false))
    }
}
