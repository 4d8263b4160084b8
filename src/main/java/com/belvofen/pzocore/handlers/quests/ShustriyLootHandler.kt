/*
 * Shows a HUD message for four outcomes of searching the corpse: documents found, corpse already
 * searched, player too far away, or no room in the backpack. Each text goes through tr, and each
 * message is shown inside gameState.contextCall.
 */
package com.belvofen.pzocore.handlers.quests

import com.belvofen.binco.BincoInterface
import com.belvofen.pzocore.game.GameState
import com.belvofen.pzocore.handlers.ResponseHandler
import com.belvofen.pzocore.localization.tr
import com.belvofen.pzoprotocol.quests.ShustriyLootResponseBin

class ShustriyLootHandler(val gameState: GameState) : ResponseHandler {

    override fun process(message: BincoInterface) {
        if (message !is ShustriyLootResponseBin) return
        // Values other than these four do nothing. If the HUD is null when the callback runs, the
        // safe call skips the message.
        when (message) {
            ShustriyLootResponseBin.SUCCESS -> {
                gameState.contextCall {
                    gameState.hud?.showMessage(tr("Вы нашли документы."))
                }
            }
            ShustriyLootResponseBin.ALREADY -> {
                gameState.contextCall {
                    gameState.hud?.showMessage(tr("Труп уже обыскан."))
                }
            }
            ShustriyLootResponseBin.TOO_FAR -> {
                gameState.contextCall {
                    gameState.hud?.showMessage(tr("Подойдите ближе к трупу."))
                }
            }
            ShustriyLootResponseBin.NO_STASH -> {
                gameState.contextCall {
                    gameState.hud?.showMessage(tr("Освободите место в рюкзаке."))
                }
            }
            else -> {}
        }
    }
}
