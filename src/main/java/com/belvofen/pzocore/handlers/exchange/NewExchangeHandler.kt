/*
 * Records an incoming exchange invitation. It makes sure an exchange with the response's id
 * exists, then stores the request id and the requesting player's name in the game state.
 */
package com.belvofen.pzocore.handlers.exchange

import com.belvofen.binco.BincoInterface
import com.belvofen.pzocore.entities.Exchange
import com.belvofen.pzocore.game.GameState
import com.belvofen.pzocore.handlers.ResponseHandler
import com.belvofen.pzoprotocol.exchange.NewExchangeResponseBin

class NewExchangeHandler(private val gameState: GameState) : ResponseHandler {
    override fun process(response: BincoInterface) {
        if (response !is NewExchangeResponseBin) return
        val exchangeId = response.exchangeId
        val playerName = response.playerName
        // Создаём новый обмен, если нет текущего с тем же id
        if (gameState.exchange == null || gameState.exchange!!.id != exchangeId) {
            gameState.exchange = Exchange(
                id = exchangeId,
                youProposedMoney = 0,
                youProposedItems = ArrayList(),
                youSubmited = false,
                hisProposedMoney = 0,
                hisProposedItems = ArrayList(),
                hisSubmited = false
            )
        }
        // Read before the id is overwritten; -1 means there was no earlier request.
        val wasNoRequest = gameState.exchangeRequestId == -1
        gameState.exchangeRequestId = exchangeId
        gameState.exchangeRequestPlayerName = playerName
        // Флаг ожидания ставится, только если id запроса уже был задан
        if (!wasNoRequest) {
            gameState.exchangeRequestPending = true
        }
    }
}
