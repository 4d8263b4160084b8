/*
 * Applies a claim result to the current hero by replacing the free and premium claimed sets with
 * the server's lists. It shows any non-blank server message and redraws the battle-pass dialog
 * only when the claim succeeded.
 */
package com.belvofen.pzocore.handlers.battlepass

import com.belvofen.binco.BincoInterface
import com.belvofen.pzocore.game.GameState
import com.belvofen.pzocore.handlers.ResponseHandler
import com.belvofen.pzoprotocol.battlepass.BattlePassClaimRewardResponseBin

class BattlePassClaimRewardHandler(private val gameState: GameState) : ResponseHandler {
    override fun process(response: BincoInterface) {
        val claim = response as? BattlePassClaimRewardResponseBin ?: return
        val hero = gameState.hero ?: return
        // Clearing before addAll makes each set match the server's list exactly, so entries the
        // server no longer lists are removed.
        hero.battlePassFreeClaimed.clear()
        hero.battlePassFreeClaimed.addAll(claim.freeClaimed)
        hero.battlePassPremiumClaimed.clear()
        hero.battlePassPremiumClaimed.addAll(claim.premiumClaimed)
        val message = claim.message
        if (message.isNotBlank()) {
            gameState.hud?.showMessage(message)
        }
        if (claim.ok) {
            gameState.hud?.pdaDialog?.refreshBattlePassDialog()
        }
    }
}
