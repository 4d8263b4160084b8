/*
 * When an error response arrives, it re-enables clicks in the personal stash dialog, if a HUD and
 * that dialog exist.
 */
package com.belvofen.pzocore.handlers.messages

import com.belvofen.binco.BincoInterface
import com.belvofen.pzocore.game.GameState
import com.belvofen.pzocore.handlers.ResponseHandler
import com.belvofen.pzoprotocol.ErrorResponseBin

class ErrorHandler(val gameState: GameState) : ResponseHandler {
    override fun process(response: BincoInterface) {
        if (response !is ErrorResponseBin) return
        gameState.hud?.personalStashDialog?.unlockClicks()
    }
}
