/*
 * Checks the entered amount against the hero's donate balance and, only when both checks pass,
 * sends a buy request; otherwise it shows a HUD message and stops.
 */
package com.belvofen.pzocore.ui.dialogs.dialogs.pda

import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.ui.TextField
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.belvofen.pzocore.localization.tr
import com.belvofen.pzoprotocol.DonateBuyRequestBin

internal class CashPurchaseClickListener(
    private val amountField: TextField,
    private val pdaDialog: PdaDialog
) : ClickListener() {
    override fun clicked(event: InputEvent?, x: Float, y: Float) {
        // Empty, non-numeric or out-of-Int-range text becomes 0, so it is rejected below.
        val amount = (amountField.text).toIntOrNull() ?: 0
        if (amount <= 0) {
            pdaDialog.hud.showMessage(tr("Укажите количество больше нуля"))
            return
        }
        val hero = pdaDialog.gameState.hero
        // A null hero counts as balance 0, and a balance of 5 with amount 7 is rejected.
        if ((hero?.donatMoney ?: 0) < amount) {
            pdaDialog.hud.showMessage(tr("Недостаточно аномалитов"))
            return
        }
        pdaDialog.gameState.connection.send(DonateBuyRequestBin("anomalite_cash", amount.toString()))
        // The base click handling runs only after a request has been sent.
        super.clicked(event, x, y)
    }
}
