/*
 * Handles a new-message notice from the server by turning the postal HUD blink back on and asking
 * the hero, if one exists, for its mailbox. It then queues a world toast popup for the HUD.
 */
package com.belvofen.pzocore.handlers.postal

import com.belvofen.binco.BincoInterface
import com.belvofen.pzocore.game.GameState
import com.belvofen.pzocore.handlers.ResponseHandler
import com.belvofen.pzoprotocol.postal.NewMessageResponseBin

class NewMessageResponseHandler(private val gameState : GameState) : ResponseHandler{

    override fun process(response: BincoInterface) {
        if (response !is NewMessageResponseBin) return

        gameState.suppressPostalHudBlink = false
        gameState.hero?.requestMailbox()
        gameState.hudPopups.add(
            GameState.HudPopup.WorldToast(
                3,
                "Почта",
                "Новое письмо",
                16
            )
        )

    }

}
