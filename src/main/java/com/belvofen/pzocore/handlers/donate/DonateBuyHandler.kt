/*
 * Applies a donate purchase reply. It updates the hero's donate balance and the limited-stock
 * counters, then either hands the result to the PDA dialog's case flow or falls back to a short
 * message and a hero data reload. Without a hero, nothing is applied.
 */
package com.belvofen.pzocore.handlers.donate

import com.belvofen.binco.BincoInterface
import com.belvofen.pzocore.game.GameState
import com.belvofen.pzocore.handlers.ResponseHandler
import com.belvofen.pzoprotocol.DonateBuyResponseBin
import com.belvofen.pzoprotocol.GetHeroDataRequestBin

class DonateBuyHandler(private val gameState: GameState) : ResponseHandler {
    override fun process(response: BincoInterface) {
        val r = response as? DonateBuyResponseBin ?: return
        val hero = gameState.hero ?: return
        hero.donatMoney = r.donatMoney
        gameState.hud?.pdaDialog?.refreshDonateBalance()
        gameState.syncDonateLimitedMaskhalatRemaining(r.donateLimitedMaskhalatRemaining)
        gameState.syncDonateLimitedSvuMumiaRemaining(r.donateLimitedMosinka9mayRemaining)
        // The balance and stock updates above still run when there is no HUD; everything below
        // needs one.
        val hud = gameState.hud ?: return
        val msg = r.message
        val pda = gameState.hud?.pdaDialog
        // True only when a PDA dialog exists and accepts the result as a case purchase; otherwise
        // the generic path below runs.
        val caseApplied = pda != null && pda.deliverCasePurchaseResult(
            r.ok,
            r.rewardItemType,
            r.rewardCount,
            msg,
            r.rewardOutcomeIndex,
        )
        // The in-flight flag is cleared here only on the generic path.
        if (!caseApplied) {
            gameState.hud?.pdaDialog?.donatePurchaseInFlight = false
        }
        if (!caseApplied && msg.isNotBlank()) {
            hud.shortMessage.pushMessage(msg)
        }
        // After a successful purchase that was not a case, hero data is requested again from the
        // server.
        if (r.ok && !caseApplied) {
            gameState.connection.send(GetHeroDataRequestBin())
        }
    }
}
