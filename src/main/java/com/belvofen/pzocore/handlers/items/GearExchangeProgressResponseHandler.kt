/*
 * Copies the five per-slot exchange counters from a progress response into the game state, then
 * bumps a UI revision counter. Views can notice new progress by comparing revisions.
 */
package com.belvofen.pzocore.handlers.items

import com.belvofen.binco.BincoInterface
import com.belvofen.pzocore.game.GameState
import com.belvofen.pzocore.handlers.ResponseHandler
import com.belvofen.pzoprotocol.items.GearExchangeProgressResponseBin

/**
 * Применяет присланный сервером прогресс обмена к [GameState.gearExchangeProgress].
 */
class GearExchangeProgressResponseHandler(private val gameState: GameState) : ResponseHandler {
    override fun process(response: BincoInterface) {
        val p = response as? GearExchangeProgressResponseBin ?: return
        gameState.gearExchangeProgress.applyFromServer(
            p.helmetsDone,
            p.bootsDone,
            p.armorMediumDone,
            p.armorLightDone,
            p.armorHeavyDone,
        )
        // Incremented only after applyFromServer, so a reader that sees the new revision also sees
        // the new counters.
        gameState.gearExchangeUiRevision++
    }
}
