/*
 * Passes a blessing-pick response unchanged to the HUD's onBlessingPickResult. Every other
 * response type is ignored.
 */
package com.belvofen.pzocore.handlers.rewards

import com.badlogic.gdx.Gdx
import com.belvofen.binco.BincoInterface
import com.belvofen.pzocore.game.GameState
import com.belvofen.pzocore.handlers.ResponseHandler
import com.belvofen.pzoprotocol.rewards.BlessingPickResponseBin

class BlessingPickHandler(private val gameState: GameState) : ResponseHandler {
    override fun process(response: BincoInterface) {
        val bin = response as? BlessingPickResponseBin ?: return
        // postRunnable runs the update on the libGDX render thread. The HUD is read only at that
        // point, so a null HUD drops the result.
        Gdx.app.postRunnable {
            gameState.hud?.onBlessingPickResult(bin)
        }
    }
}
