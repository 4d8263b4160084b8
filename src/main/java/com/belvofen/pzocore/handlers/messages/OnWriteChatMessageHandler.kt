/*
 * Implements ResponseHandler for chat-write responses; process returns early for any other message
 * type and otherwise changes nothing in gameState.
 */
package com.belvofen.pzocore.handlers.messages

import com.belvofen.binco.BincoInterface
import com.belvofen.pzocore.game.GameState
import com.belvofen.pzocore.handlers.ResponseHandler
import com.belvofen.pzoprotocol.chat.OnWriteChatMessageResponseBin

class OnWriteChatMessageHandler(val gameState: GameState) :
    ResponseHandler {
    override fun process(response: BincoInterface) {
        if (response !is OnWriteChatMessageResponseBin) return
    }
}
