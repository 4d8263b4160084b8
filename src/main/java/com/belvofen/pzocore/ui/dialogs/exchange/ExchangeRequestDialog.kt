/*
 * Asks the player to accept or reject an incoming exchange request, and reports a decline to the
 * server when the dialog closes any other way. Accept and reject call their callbacks and, on
 * success, set a flag before hiding. hide() sends DismissExchangeRequestBin only while a request
 * id is positive and neither flag is set. Every hide() clears the request state in gameState and
 * resets both flags, so the dialog can be reused for the next request.
 */
package com.belvofen.pzocore.ui.dialogs.exchange

import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.Skin
import com.badlogic.gdx.scenes.scene2d.ui.TextButton
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.belvofen.pzocore.game.GameState
import com.belvofen.pzocore.localization.tr
import com.belvofen.pzocore.mapobjects.units.Player
import com.belvofen.pzocore.ui.ClosableDialog
import com.belvofen.pzoprotocol.exchange.DismissExchangeRequestBin

class ExchangeRequestDialog(
    skin: Skin,
    val gameState: GameState,
    onSubmitButton: () -> Boolean,
    onRejectButton: () -> Boolean
) : ClosableDialog("", skin) {

    /**
     * These flags record that the reply already went through a callback, so hide() won't send a
     * second dismissal.
     */
    private var dismissSent = false
    private var submitSent = false

    private val description = Label("", skin)
    private val submitButton = TextButton(tr("Принять"), skin).apply {
        addListener(object : ClickListener() {
            override fun clicked(event: InputEvent, x: Float, y: Float) {
                if (onSubmitButton()) {
                    submitSent = true
                    hide()
                }
                super.clicked(event, x, y)
            }
        })
    }
    private val cancelButton = TextButton(tr("Отклонть"), skin).apply {
        addListener(object : ClickListener() {
            override fun clicked(event: InputEvent, x: Float, y: Float) {
                if (onRejectButton()) {
                    dismissSent = true
                    hide()
                }
                super.clicked(event, x, y)
            }
        })
    }

    /**
     * Returns false, so a click outside the dialog is not treated as closing it.
     */
    override fun closesOnOutsideClick(): Boolean = false

    init {
        contentTable.add(description)
        titleLabel.setText(tr("Предложение обмена"))
        titleLabel.pack()
    }

    override fun hide() {
        // An id of 0 or less means no request is open, for example after an earlier hide() reset
        // it, so nothing is sent.
        if (gameState.exchangeRequestId > 0 && !dismissSent && !submitSent) {
            gameState.connection.send(DismissExchangeRequestBin())
        }
        gameState.exchangeRequestId = 0
        gameState.exchangeRequestPending = false
        dismissSent = false
        submitSent = false
        super.hide()
    }

    fun setWindow(player: Player) {
        // The button table is rebuilt each time, so repeated calls don't add duplicate buttons.
        buttonTable.clearChildren()
        description.setText("Игрок ${player.name} предлагает обмен")
        description.pack()
        buttonTable.add(submitButton)
        buttonTable.add(cancelButton)
        pack()
    }

    /**
     * Same as the Player overload, but takes the name directly.
     */
    fun setWindow(playerName: String) {
        buttonTable.clearChildren()
        description.setText("Игрок $playerName предлагает обмен")
        description.pack()
        buttonTable.add(submitButton)
        buttonTable.add(cancelButton)
        pack()
    }
}
