package com.belvofen.pzocore.handlers.mapevents

import com.belvofen.binco.BincoInterface
import com.belvofen.pzocore.game.GameState
import com.belvofen.pzocore.handlers.ResponseHandler
import com.belvofen.pzoprotocol.events.SoonVibrosSkillResponseBin

/** "Скоро выброс": the HUD's warning picture, the skill's variant for SoonVibrosSkill. */
class SoonVibrosHandler(
    private val gameState: GameState,
) : ResponseHandler {
    override fun process(response: BincoInterface) {
        gameState.contextCall { gameState.hud?.showMessageAboutVibros(response is SoonVibrosSkillResponseBin) }
    }
}
