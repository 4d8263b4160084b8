/*
 * Removes dropped items from the local hero when the server confirms a drop. Responses of another
 * type, or ones that arrive while no hero exists, are ignored.
 */
package com.belvofen.pzocore.handlers.items

import com.belvofen.binco.BincoInterface
import com.belvofen.pzocore.game.GameState
import com.belvofen.pzocore.handlers.ResponseHandler
import com.belvofen.pzoprotocol.items.DropItemResponseBin

class DropItemHandler(val gameState: GameState) : ResponseHandler {
    override fun process(response: BincoInterface) {
        val dropItemResponse = response as? DropItemResponseBin ?: return
        val targetHero = gameState.hero ?: return
        targetHero.throwItem(dropItemResponse.itemsId)
    }
}
