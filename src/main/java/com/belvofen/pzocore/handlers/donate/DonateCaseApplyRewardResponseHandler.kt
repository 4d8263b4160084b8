/*
 * Applies the server's answer to a donate case reward. It stores the new donate balance on the
 * hero, refreshes the PDA balance display and passes ok and message to the dialog.
 */
package com.belvofen.pzocore.handlers.donate

import com.belvofen.binco.BincoInterface
import com.belvofen.pzocore.game.GameState
import com.belvofen.pzocore.handlers.ResponseHandler
import com.belvofen.pzoprotocol.DonateCaseApplyRewardResponseBin

class DonateCaseApplyRewardResponseHandler(private val gameState: GameState) : ResponseHandler {
    override fun process(response: BincoInterface) {
        val m = response as? DonateCaseApplyRewardResponseBin ?: return
        // With no hero loaded, the whole reply is dropped, including the dialog result.
        val hero = gameState.hero ?: return
        hero.donatMoney = m.donatMoney
        gameState.hud?.pdaDialog?.refreshDonateBalance()
        gameState.hud?.pdaDialog?.deliverDonateCaseApplyResult(m.ok, m.message)
    }
}
