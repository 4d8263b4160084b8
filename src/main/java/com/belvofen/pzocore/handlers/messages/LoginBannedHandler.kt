/*
 * On a ban response at login, tears down the session on the game context, clears local state and
 * returns to the menu with the ban message pending.
 */
package com.belvofen.pzocore.handlers.messages

import com.belvofen.binco.BincoInterface
import com.belvofen.pzocore.game.GameState
import com.belvofen.pzocore.handlers.ResponseHandler
import com.belvofen.pzoprotocol.LoginBannedResponseBin

class LoginBannedHandler(
    private val gameState: GameState
) : ResponseHandler {
    override fun process(response: BincoInterface) {
        val r = response as? LoginBannedResponseBin ?: return
        val msg = r.message
        gameState.contextCall {
            // runCatching stops a failing disconnect from aborting the rest of the reset.
            runCatching { gameState.connection.sendDisconnect() }
            gameState.connection.resetConnectionState()
            gameState.resetSquadAndInviteState()
            gameState.hero = null
            gameState.remoteObjectProcessor.clear()
            // The ban message is stored before the menu screen is set.
            gameState.pendingKickBanMessage = msg
            gameState.screenManager.setMenuScreen()
        }
    }
}
