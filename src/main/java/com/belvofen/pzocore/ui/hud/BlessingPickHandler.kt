/*
 * Handles the response to a blessing pick: a BlessingPickResponseBin is passed to the Hud, and
 * anything else shows a failure message.
 */
package com.belvofen.pzocore.ui.hud

import com.badlogic.gdx.Gdx
import com.belvofen.binco.BincoInterface
import com.belvofen.pzoprotocol.rewards.BlessingPickResponseBin

internal class BlessingPickHandler(
    private val hud: Hud,
) : (BincoInterface) -> Unit {
    override fun invoke(response: BincoInterface) {
        // The Hud is only touched inside postRunnable, which runs the block on the libGDX render
        // thread.
        Gdx.app.postRunnable {
            val ok = response as? BlessingPickResponseBin
            if (ok != null) {
                hud.onBlessingPickResult(ok)
            } else {
                hud.showMessage("Не удалось открыть карточку")
            }
        }
    }
}
