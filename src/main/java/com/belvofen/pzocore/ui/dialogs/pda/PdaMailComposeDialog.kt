/*
 * Builds a modal dialog where the player types a recipient nickname and a message and sends it as
 * a private message. The send button and an Enter or Return typed in the message field both go
 * through sendMail, which checks both trimmed fields, asks the hero to send, and shows a HUD
 * message for each handled response. On success it clears the text, hides the dialog and requests
 * the mailbox, calling onSent only when that request answers. Cancel just hides the dialog.
 */
package com.belvofen.pzocore.ui.dialogs.pda

import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.Skin
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.scenes.scene2d.ui.TextButton
import com.badlogic.gdx.scenes.scene2d.ui.TextField
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.belvofen.pzocore.game.GameState
import com.belvofen.pzocore.localization.tr
import com.belvofen.pzocore.ui.ClosableDialog
import com.belvofen.pzocore.ui.hud.Hud
import com.belvofen.pzoprotocol.postal.MessageToPlayerResponseBin

class PdaMailComposeDialog(
    private val gameState: GameState,
    private val hud: Hud,
    skin: Skin,
    private val onSent: () -> Unit,
) : ClosableDialog("Новая передача", skin) {
    /**
     * Nickname input capped at 64 characters; messageText is the hint shown while the field is
     * empty, and setOnlyFontChars(false) lets characters outside the font be typed.
     */
    private val toField =
        TextField("", skin).apply {
            maxLength = 64
            messageText = "Ник сталкера"
            setOnlyFontChars(false)
        }
    /**
     * Message input capped at 2000 characters, configured the same way as the nickname field.
     */
    private val messageField =
        TextField("", skin).apply {
            maxLength = 2000
            messageText = "Текст для передачи…"
            setOnlyFontChars(false)
        }

    init {
        isModal = true
        val table = Table(skin)
        // These defaults apply to every cell added afterwards, so labels and fields are
        // left-aligned and stretched to the table width.
        table.defaults().left().growX().padBottom(6f)
        table.add(Label(tr("Адресат"), skin).apply { setFontScale(0.88f) }).row()
        table.add(toField).height(34f).row()
        table.add(Label(tr("Текст"), skin).apply { setFontScale(0.88f) }).padTop(4f).row()
        table.add(messageField).height(120f).row()
        val buttons = Table(skin)
        val send = TextButton(tr("Передать"), skin)
        val cancel = TextButton(tr("Отмена"), skin)
        send.addListener(
            object : ClickListener() {
                override fun clicked(
                    event: InputEvent,
                    x: Float,
                    y: Float,
                ) {
                    sendMail()
                }
            },
        )
        cancel.addListener(
            object : ClickListener() {
                override fun clicked(
                    event: InputEvent,
                    x: Float,
                    y: Float,
                ) {
                    hide()
                }
            },
        )
        buttons.add(send).width(140f).height(36f).padRight(8f)
        buttons.add(cancel).width(120f).height(36f)
        table.add(buttons).padTop(4f).left()

        // Removes whatever the base dialog placed in contentTable so only this layout shows; pack
        // then sizes the dialog to it.
        contentTable.clearChildren()
        contentTable.add(table).minWidth(320f)
        pack()
        // Only the message field sends on a typed newline; Enter in the nickname field does
        // nothing here.
        messageField.setTextFieldListener { _, c ->
            if (c == '\n' || c == '\r') sendMail()
        }
    }

    private fun sendMail() {
        val to = toField.text.trim()
        val text = messageField.text.trim()
        // Both values are trimmed first, so " a " becomes "a" with length 1 and is rejected with a
        // hint and no request is sent.
        if (to.length < 2 || text.length < 2) {
            hud.showMessage(tr("Укажите ник и текст (от 2 символов)"))
            return
        }
        // Without a hero the method returns silently and the dialog stays open.
        val hero = gameState.hero ?: return
        // The callback only acts when the response is a MessageToPlayerResponseBin; any other
        // response is ignored.
        hero.sendPrivateMessage(to, text) { resp ->
            if (resp is MessageToPlayerResponseBin) {
                when (resp) {
                    MessageToPlayerResponseBin.SUCCESS -> {
                        hud.showMessage(tr("Отправлено"))
                        // Only the message text is cleared; the recipient field keeps its value.
                        messageField.text = ""
                        hide()
                        // onSent runs from the mailbox request's callback, so the caller is
                        // notified after that request answers, not at send time.
                        hero.requestMailbox { onSent() }
                    }

                    // The dialog stays open with both fields kept, so the nickname can be
                    // corrected and sent again.
                    MessageToPlayerResponseBin.USER_NOT_FOUND -> {
                        hud.showMessage(tr("Игрок не найден"))
                    }

                    else -> {}
                }
            }
        }
    }
}
