/*
 * Plays a click sound, hides the dialog, then tries to open the top-up site in a browser and
 * pushes a short HUD message: a notice on success, or the address when opening fails.
 */
package com.belvofen.pzocore.ui.dialogs.dialogs.pda

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.belvofen.pzocore.ui.ClosableDialog
import com.belvofen.pzocore.utils.Sounds

/** Открывает сайт пополнения. */
class DonateTopupSiteClick(private val dlg: ClosableDialog, private val pdaDialog: PdaDialog) :
    ClickListener() {
    override fun clicked(event: InputEvent?, x: Float, y: Float) {
        Sounds.playClick()
        dlg.hide()
        var opened = false
        // Any exception leaves opened false, so the fallback message with the address is shown.
        try {
            opened = Gdx.net.openURI("https://topup-site.example")
        } catch (_: Exception) {
        }
        if (opened) {
            pdaDialog.hud.shortMessage.pushMessage("Открывается сайт пополнения.")
        } else {
            pdaDialog.hud.shortMessage.pushMessage("Не удалось открыть браузер. Адрес: https://topup-site.example")
        }
    }
}
