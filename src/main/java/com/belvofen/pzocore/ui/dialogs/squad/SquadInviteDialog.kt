/*
 * Shows an incoming squad invitation and answers it over gameState.connection with an accept or
 * decline request carrying the inviter id stored in gameState. Closing always goes through hide.
 * Unless a button already answered, hide sends a decline, then clears the invite fields in
 * gameState and both flags so the dialog can be reused. setWindow fills the text and buttons
 * before showing.
 */
package com.belvofen.pzocore.ui.dialogs.squad

import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.Skin
import com.badlogic.gdx.scenes.scene2d.ui.TextButton
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.belvofen.pzocore.game.GameState
import com.belvofen.pzocore.localization.tr
import com.belvofen.pzocore.ui.ClosableDialog
import com.belvofen.pzoprotocol.squad.SquadInviteAcceptRequestBin
import com.belvofen.pzoprotocol.squad.SquadInviteDeclineRequestBin

class SquadInviteDialog(skin: Skin, private val gameState: GameState) : ClosableDialog("", skin) {

    /**
     * Each flag is set by its button just before calling hide, so hide does not send a second
     * answer.
     */
    private var declineSent = false

    private var acceptSent = false

    private val description: Label = Label("", skin)

    private val acceptButton = TextButton(tr("Принять"), skin).apply {
        addListener(object : ClickListener() {
            override fun clicked(event: InputEvent, x: Float, y: Float) {
                val id = gameState.squadInviteFromPlayerId
                // An id below zero means no invite is stored, since hide resets it to -1. In that
                // case nothing is sent, and the decline check in hide sends nothing either.
                if (id >= 0) {
                    gameState.connection.send(SquadInviteAcceptRequestBin(id))
                    acceptSent = true
                }
                hide()
                super.clicked(event, x, y)
            }
        })
    }
    private val declineButton = TextButton(tr("Отклонить"), skin).apply {
        addListener(object : ClickListener() {
            override fun clicked(event: InputEvent, x: Float, y: Float) {
                sendDecline()
                declineSent = true
                hide()
                super.clicked(event, x, y)
            }
        })
    }

    init {
        contentTable.add(description)
        titleLabel.setText(tr("Приглашение в отряд"))
        titleLabel.pack()
    }

    private fun sendDecline() {
        val id = gameState.squadInviteFromPlayerId
        if (id >= 0) {
            gameState.connection.send(SquadInviteDeclineRequestBin(id))
        }
    }

    override fun hide() {
        if (!declineSent && !acceptSent) {
            sendDecline()
        }
        gameState.squadInvitePending = false
        gameState.squadInviteFromPlayerId = -1
        gameState.squadInviteFromName = ""
        declineSent = false
        acceptSent = false
        super.hide()
    }

    fun setWindow(inviterName: String) {
        // The button row is cleared first so repeated calls add the two buttons once rather than
        // stacking them.
        buttonTable.clearChildren()
        description.setText("Игрок $inviterName приглашает вас в отряд")
        description.pack()
        buttonTable.add(acceptButton)
        buttonTable.add(declineButton)
        pack()
    }
}
