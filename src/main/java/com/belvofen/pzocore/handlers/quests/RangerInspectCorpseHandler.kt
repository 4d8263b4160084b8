/*
 * Turns ranger corpse-inspection results into sound cues, each played through
 * gameState.contextCall.
 */
package com.belvofen.pzocore.handlers.quests

import com.belvofen.binco.BincoInterface
import com.belvofen.pzocore.game.GameState
import com.belvofen.pzocore.handlers.ResponseHandler
import com.belvofen.pzocore.utils.Sounds
import com.belvofen.pzoprotocol.quests.RangerInspectCorpseResponseBin

class RangerInspectCorpseHandler(val gameState: GameState) : ResponseHandler {

    override fun process(message: BincoInterface) {
        if (message !is RangerInspectCorpseResponseBin) return
        // SUCCESS plays the take sound and ALL_DONE plays the quest-end sound. Any other value of
        // the response type matches no branch and gives no feedback.
        when (message) {
            RangerInspectCorpseResponseBin.SUCCESS -> {
                gameState.contextCall {
                    Sounds.playTake()
                }
            }

            RangerInspectCorpseResponseBin.ALL_DONE -> {
                gameState.contextCall {
                    Sounds.playQuestEnd()
                }
            }

            else -> {}
        }
    }
}
