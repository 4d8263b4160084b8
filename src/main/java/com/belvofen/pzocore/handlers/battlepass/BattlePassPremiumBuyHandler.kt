/*
 * Applies a premium purchase result to the hero's donate balance and premium flag, then refreshes
 * the balance display and shows any server message. On success it also re-requests full hero data
 * and refreshes the battle-pass views.
 */
package com.belvofen.pzocore.handlers.battlepass

import com.belvofen.binco.BincoInterface
import com.belvofen.pzocore.game.GameState
import com.belvofen.pzocore.handlers.ResponseHandler
import com.belvofen.pzoprotocol.GetHeroDataRequestBin
import com.belvofen.pzoprotocol.battlepass.BattlePassPremiumBuyResponseBin

class BattlePassPremiumBuyHandler(private val gameState: GameState) : ResponseHandler {
    override fun process(response: BincoInterface) {
        val buy = response as? BattlePassPremiumBuyResponseBin ?: return
        val hero = gameState.hero ?: return
        // The balance and flag are written even when ok is false, so a failed purchase still
        // updates them to the server's values.
        hero.donatMoney = buy.donatMoney
        hero.battlePassPremiumActive = buy.battlePassPremiumActive
        gameState.hud?.pdaDialog?.refreshDonateBalance()
        val message = buy.message
        if (message.isNotBlank()) {
            gameState.hud?.showMessage(message)
        }
        if (buy.ok) {
            gameState.connection.send(GetHeroDataRequestBin())
            gameState.hud?.pdaDialog?.refreshBattlePassDialog()
            gameState.hud?.pdaDialog?.refreshBattlePassTasksIfOpen()
        }
    }
}
