/*
 * Applies the server's answer to a wait-for-help request to the Hud on the render thread. SUCCESS
 * locks the death choice, starts the wait timer and retitles the death panel, while failures only
 * show a message.
 */
package com.belvofen.pzocore.ui.hud

import com.badlogic.gdx.Gdx
import com.belvofen.binco.BincoInterface
import com.belvofen.pzocore.localization.tr
import com.belvofen.pzoprotocol.rewards.DeadDecisionResponseBin

internal class DeathWaitHelpResponseHandler(
    private val listener: DeathWaitHelpClickListener,
    private val hud: Hud,
) : (BincoInterface) -> Unit {
    override fun invoke(response: BincoInterface) {
        Gdx.app.postRunnable {
            // A reply that is not a DeadDecisionResponseBin is reported as no server answer.
            val bin = response as? DeadDecisionResponseBin
            if (bin == null) {
                hud.showMessage("Нет ответа сервера")
                return@postRunnable
            }
            when (bin) {
                DeadDecisionResponseBin.SUCCESS -> {
                    hud.deathChoiceLocked = true
                    hud.deathChoiceLockedAtMs = System.currentTimeMillis()
                    // Each timestamp comes from its own clock read, so the lock and wait-start
                    // times can differ by a millisecond.
                    hud.deathWaitHelpStartedAtMs = System.currentTimeMillis()
                    // If the death title label is null, the text change is skipped.
                    hud.deathTitleLabel?.setText(tr("Ожидаем помощи"))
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
