/*
 * Pushes the hero's anomaly slow-down deadline later when a slow event arrives; other messages, or
 * no hero, are ignored.
 */
package com.belvofen.pzocore.handlers.mapevents

import com.belvofen.binco.BincoInterface
import com.belvofen.pzocore.game.GameState
import com.belvofen.pzocore.handlers.ResponseHandler
import com.belvofen.pzoprotocol.events.AnomalyMoveSlowResponseBin

/** Замедление движения от аномалии — продлеваем дедлайн [GameState.hero]. */
class AnomalyMoveSlowHandler(
    private val gameState: GameState,
) : ResponseHandler {

    override fun process(response: BincoInterface) {
        if (response !is AnomalyMoveSlowResponseBin) return
        val hero = gameState.hero ?: return
        val dur = response.durationMs.coerceAtLeast(0)
        val until = System.currentTimeMillis() + dur
        // The deadline never moves earlier: a 2000 ms slow arriving with 5000 ms left keeps the
        // later end, and negative durations count as zero.
        if (until > hero.anomalyMoveSlowUntilMs) {
            hero.anomalyMoveSlowUntilMs = until
        }
    }
}
