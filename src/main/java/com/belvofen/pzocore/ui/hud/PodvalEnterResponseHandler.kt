/*
 * Maps the server's answer to a basement entry request onto Hud feedback. SUCCESS closes the entry
 * dialog, and every other outcome shows a message. All Hud work is wrapped in
 * gameState.contextCall.
 */
package com.belvofen.pzocore.ui.hud

import com.belvofen.binco.BincoInterface
import com.belvofen.pzoprotocol.quests.EnterPodvalResponseBin
import com.belvofen.pzoresources.world.PodvalEntranceCatalog

internal class PodvalEnterResponseHandler(
    private val hud: Hud,
) : (BincoInterface) -> Unit {
    override fun invoke(resp: BincoInterface) {
        // Responses are compared to the enum constants by equality, so an unknown value or another
        // response type falls into the else branch.
        when (resp) {
            EnterPodvalResponseBin.SUCCESS -> {
                hud.gameState.contextCall {
                    hud.podvalEnterDialog.hide()
                }
            }
            EnterPodvalResponseBin.NO_KEY -> {
                hud.gameState.contextCall {
                    hud.showMessage("Нужен ключ от подвала")
                }
            }
            EnterPodvalResponseBin.LOCKED -> {
                hud.gameState.contextCall {
                    // With no hero, the lock time defaults to 0L.
                    val until = hud.gameState.hero?.podvalEntryLockedUntilMs ?: 0L
                    // When the formatter returns null, the generic locked text is shown instead.
                    val line = PodvalEntranceCatalog.formatEntryLockRemaining(until)
                        ?: "Вход в подвал временно закрыт"
                    hud.showMessage(line)
                }
            }
            EnterPodvalResponseBin.LOW_LEVEL -> {
                hud.gameState.contextCall {
                    hud.showMessage("В подвал можно войти с 25 уровня")
                }
            }
            else -> {
                hud.gameState.contextCall {
                    hud.showMessage("Подойдите ко входу в подвал")
                }
            }
        }
    }
}
