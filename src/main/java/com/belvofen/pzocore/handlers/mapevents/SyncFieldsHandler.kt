/*
 * Forwards each field sync message to game state as a Sync holding the object id, the nonce and
 * the fields converted to a map.
 */
package com.belvofen.pzocore.handlers.mapevents

import com.belvofen.binco.BincoInterface
import com.belvofen.pzocore.game.GameState
import com.belvofen.pzocore.handlers.ResponseHandler
import com.belvofen.pzocore.utils.toMap
import com.belvofen.pzoprotocol.states.SyncFieldsResponseBin

class SyncFieldsHandler(
    val gameState: GameState
): ResponseHandler {

    override fun process(response: BincoInterface) {
        if (response !is SyncFieldsResponseBin) return
        gameState.offerSync(GameState.Sync(response.id, response.nonce, toMap(response.fields)))
    }
}
