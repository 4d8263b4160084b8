/*
 * Keeps the latest injector craft result in the game state as a pending value, assigned inside
 * gameState.contextCall rather than directly.
 */
package com.belvofen.pzocore.handlers.items

import com.belvofen.binco.BincoInterface
import com.belvofen.pzocore.game.GameState
import com.belvofen.pzocore.handlers.ResponseHandler
import com.belvofen.pzoprotocol.items.InjectorCraftResponseBin

class InjectorCraftResponseHandler(private val gameState: GameState) : ResponseHandler {
    override fun process(response: BincoInterface) {
        val r = response as? InjectorCraftResponseBin ?: return
        // A newer result overwrites an unread one; nothing is queued.
        gameState.contextCall { gameState.pendingInjectorCraftResult = r }
    }
}
