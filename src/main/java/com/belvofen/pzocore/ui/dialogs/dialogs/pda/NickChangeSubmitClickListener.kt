/*
 * Handles the submit click in the nick-change dialog. It checks the typed name and the hero's
 * anomalite balance locally, then sends a RenameRequestBin. The reply is applied inside
 * gameState.contextCall. The shared busy flag is set before the request and cleared when the reply
 * is handled, so clicks made in between do nothing.
 */
package com.belvofen.pzocore.ui.dialogs.dialogs.pda

import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.TextField
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.belvofen.pzocore.mapobjects.units.Player
import com.belvofen.pzocore.utils.Util
import com.belvofen.pzoprotocol.auth.RenameRequestBin
import com.belvofen.pzoprotocol.auth.RenameResponseBin
import kotlin.jvm.internal.Ref

/**
 * Submit button of NickChangeDialog. busy is a shared flag that blocks a second rename request
 * while one is pending.
 */
class NickChangeSubmitClickListener(private val busy: Ref.BooleanRef, private val textField: TextField, private val status: Label, private val pdaDialog: PdaDialog, private val price: Int, private val dialog: NickChangeDialog) :
    ClickListener() {
    override fun clicked(event: InputEvent?, x: Float, y: Float) {
        if (busy.element) return
        val n = textField.text.trim()
        // Length is measured after trim, so " ab " fails at 2 characters. A space left inside the
        // name, or any '*', also fails.
        if (n.length < 3 || n.length > 13 || n.any { it == ' ' || it == '*' }) {
            status.setText("Ник от 3 до 13 символов, без пробела и *")
            return
        }
        val h = pdaDialog.gameState.hero
        // A missing hero counts as not having enough anomalites. Past this check h is non-null, so
        // the reply lambda can use it directly.
        if (h == null || h.donatMoney < price) {
            status.setText("Недостаточно аномалитов")
            return
        }
        busy.element = true
        pdaDialog.gameState.connection.request(RenameRequestBin(n)) { resp ->
            pdaDialog.gameState.contextCall {
                busy.element = false
                // A reply of any other type, null included, is reported as no answer.
                if (resp !is RenameResponseBin) {
                    status.setText("Нет ответа")
                    return@contextCall
                }
                if (!resp.ok) {
                    status.setText(resp.message)
                    return@contextCall
                }
                // On success, the balance, the saved login and the on-map player name all take the
                // server's values. The money headers then refresh and the dialog closes.
                h.donatMoney = resp.donatMoney
                Util.localSave.save("login", resp.newName)
                val p = pdaDialog.gameState.remoteObjectProcessor.getObject(h.playerId) as? Player
                p?.name = resp.newName
                pdaDialog.hud.inventory.refreshMoneyDonatHeader()
                pdaDialog.refreshDonateBalance()
                pdaDialog.hud.showMessage(resp.message)
                dialog.hide()
            }
        }
    }
}
