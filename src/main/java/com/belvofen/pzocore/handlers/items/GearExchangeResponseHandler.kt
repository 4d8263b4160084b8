/*
 * Handles the server's answer to an exchange request. It stores the returned progress, turns the
 * result code into a HUD message and bumps the exchange UI revision.
 */
package com.belvofen.pzocore.handlers.items

import com.belvofen.binco.BincoInterface
import com.belvofen.pzocore.game.GameState
import com.belvofen.pzocore.handlers.ResponseHandler
import com.belvofen.pzoprotocol.items.GearExchangeResponseBin

class GearExchangeResponseHandler(private val gameState: GameState) : ResponseHandler {
    override fun process(response: BincoInterface) {
        val p = response as? GearExchangeResponseBin ?: return
        gameState.gearExchangeProgress.applyFromServer(
            p.helmetsDone,
            p.bootsDone,
            p.armorMediumDone,
            p.armorLightDone,
            p.armorHeavyDone,
        )
        // Only codes 1 and 3 to 8 have their own text. Code 2, 0, negatives and any other value
        // all show the generic failure message.
        val msg =
            when (p.resultCode) {
                1 -> "Обмен выполнен"
                3 -> "Сначала обменяйте предыдущую ячейку"
                4 -> "Уже обменено"
                5 -> "Не хватает ресурсов"
                6 -> "Нет места в рюкзаке"
                7 -> "Нужно быть у верстака"
                8 ->
                    "Снимите костюм / шлем / сапоги — для обмена они должны лежать в рюкзаке"
                else -> "Обмен не удался"
            }
        // Assigning replaces any message still pending in this field.
        gameState.pendingHudMessage = msg
        gameState.gearExchangeUiRevision++
    }
}
