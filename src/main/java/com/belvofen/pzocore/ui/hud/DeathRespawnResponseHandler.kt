/*
 * Applies the server's answer to a respawn-now request to the Hud on the render thread. A missing
 * or wrong-typed response, TOO_EARLY and INVALID_STATE each show a message, and SUCCESS locks the
 * death choice.
 */
package com.belvofen.pzocore.ui.hud

import com.badlogic.gdx.Gdx
import com.belvofen.binco.BincoInterface
import com.belvofen.pzoprotocol.rewards.DeadDecisionResponseBin

internal class DeathRespawnResponseHandler(
    private val listener: DeathRespawnClickListener,
    private val hud: Hud,
) : (BincoInterface) -> Unit {
    override fun invoke(response: BincoInterface) {
        Gdx.app.postRunnable {
            // A response of any other type is treated as no answer.
            val bin = response as? DeadDecisionResponseBin
            if (bin == null) {
                hud.showMessage("Нет ответа сервера")
                return@postRunnable
            }
            when (bin) {
                DeadDecisionResponseBin.SUCCESS -> {
                    // The lock and its start time are set together, so that Hud code reading the
                    // time sees the moment of the server's acceptance.
                    hud.deathChoiceLocked = true
                    hud.deathChoiceLockedAtMs = System.currentTimeMillis()
                }
                DeadDecisionResponseBin.TOO_EARLY -> {
                    hud.showMessage("Подождите — таймер на сервере ещё не истёк")
                }
                DeadDecisionResponseBin.INVALID_STATE -> {
                    hud.showMessage("Нельзя сейчас — попробуйте ещё раз")
                }
                else -> {}
            }
        }
    }
}
