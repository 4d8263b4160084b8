/*
 * Checks the message type and returns; no field is read and no game state changes, whatever
 * message arrives.
 */
package com.belvofen.pzocore.handlers.mapevents

import com.belvofen.binco.BincoInterface
import com.belvofen.pzocore.game.GameState
import com.belvofen.pzocore.handlers.ResponseHandler
import com.belvofen.pzoprotocol.events.VibrosInfoResponseBin

/** Информация о выбросе: пакет принимается, но не обрабатывается. */
class VibrosInfoHandler(
    val gameState: GameState
) : ResponseHandler {
    override fun process(response: BincoInterface) {
        if (response !is VibrosInfoResponseBin) return
    }
}
