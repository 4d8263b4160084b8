/*
 * Handles the global chat history reply by passing the packed lines it carries to GameState in a
 * single call.
 */
package com.belvofen.pzocore.handlers.chat

import com.belvofen.binco.BincoInterface
import com.belvofen.pzocore.game.GameState
import com.belvofen.pzocore.handlers.ResponseHandler
import com.belvofen.pzoprotocol.chat.GlobalChatHistoryResponseBin

class GlobalChatHistoryResponseHandler(private val gameState: GameState) : ResponseHandler {
    override fun process(response: BincoInterface) {
        // Any other response type returns here, so game state is left untouched.
        val m = response as? GlobalChatHistoryResponseBin ?: return
        gameState.applyGlobalChatHistoryPacked(m.packedLines)
    }
}
