/*
 * Classifies an incoming response by its runtime type, yielding true only for an UpItemResponseBin
 * and false for any other response.
 */
package com.belvofen.pzocore.handlers.items

import com.belvofen.binco.BincoInterface
import com.belvofen.pzocore.game.GameState
import com.belvofen.pzocore.handlers.ResponseHandler
import com.belvofen.pzoprotocol.items.UpItemResponseBin

class UpItemHandler(val gameState: GameState) : ResponseHandler {
    override fun process(response: BincoInterface) {
        val isUpItem = when (response) {
            is UpItemResponseBin -> true
            else -> false
        }
    }
}
