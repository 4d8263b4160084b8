/*
 * Shows an incoming faction invitation and turns the player's choice into a network reply. Accept
 * sends an accept request, while Decline or any other way of closing sends a decline through
 * hide(). The two sent flags let hide() tell whether a reply already went out, so each showing
 * sends at most one reply. hide() then clears every invite field in GameState and resets the flags
 * so the dialog can be reused. setWindow reads the faction name from GameState, so that field must
 * be filled before it is called.
 */
package com.belvofen.pzocore.ui.dialogs.faction

import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.Skin
import com.badlogic.gdx.scenes.scene2d.ui.TextButton
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.belvofen.pzocore.game.GameState
import com.belvofen.pzocore.localization.tr
import com.belvofen.pzocore.ui.ClosableDialog
import com.belvofen.pzoprotocol.faction.FactionInviteAcceptRequestBin
import com.belvofen.pzoprotocol.faction.FactionInviteDeclineRequestBin

class FactionInviteDialog(skin: Skin, private val gameState: GameState) : ClosableDialog("", skin) {
    /**
     * Set only after a reply goes out; hide() reads these to skip its fallback decline, then
     * resets both to false.
     */
    private var acceptSent = false
    private var declineSent = false

    private val description = Label("", skin)
    private val acceptButton = TextButton(tr("Принять"), skin).apply {
        addListener(object : ClickListener() {
            override fun clicked(event: InputEvent, x: Float, y: Float) {
                val fromId = gameState.factionInviteFromPlayerId
                // A negative id means no invite is recorded, so nothing is sent; the decline in
                // hide() is skipped by the same check inside sendDecline.
                if (fromId >= 0) {
                    gameState.connection.send(FactionInviteAcceptRequestBin(fromId))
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
                // Marked before hide() so that its automatic decline does not send a second
                // request.
                declineSent = true
                hide()
                super.clicked(event, x, y)
            }
        })
    }

    init {
        contentTable.add(description)
        titleLabel.setText(tr("Приглашение в группировку"))
    }

    private fun sendDecline() {
        val fromId = gameState.factionInviteFromPlayerId
        if (fromId >= 0) {
            gameState.connection.send(FactionInviteDeclineRequestBin(fromId))
        }
    }

    override fun hide() {
        // Closing without either button counts as declining. This must run before the reset below,
        // because sendDecline reads factionInviteFromPlayerId, which becomes -1 afterwards.
        if (!declineSent && !acceptSent) {
            sendDecline()
        }
        gameState.factionInvitePending = false
        gameState.factionInviteFromPlayerId = -1
        gameState.factionInviteFromName = ""
        gameState.factionInviteFactionId = 0
        gameState.factionInviteFactionName = ""
        declineSent = false
        acceptSent = false
        super.hide()
    }

    fun setWindow(inviterName: String) {
        // Clearing first keeps repeated calls from adding the two buttons again.
        buttonTable.clearChildren()
        // A blank faction name falls back to a generic word.
        val fac = gameState.factionInviteFactionName.ifBlank { "группировку" }
        description.setText("Игрок $inviterName приглашает вас во фракцию «$fac»")
        description.pack()
        buttonTable.add(acceptButton)
        buttonTable.add(declineButton)
        pack()
    }
}
