/*
 * Stores the server's twin-IP warning text in gameState.pendingTwinWarningMessage. A new warning
 * replaces any value still held there, and other message types are ignored.
 */
package com.belvofen.pzocore.handlers.messages

import com.belvofen.binco.BincoInterface
import com.belvofen.pzocore.game.GameState
import com.belvofen.pzocore.handlers.ResponseHandler
import com.belvofen.pzoprotocol.auth.TwinIpWarningResponseBin

class TwinIpWarningHandler(private val gameState: GameState) :
    ResponseHandler {
    override fun process(response: BincoInterface) {
        val warn = response as? TwinIpWarningResponseBin ?: return
        gameState.pendingTwinWarningMessage = warn.message
    }
}
