/*
 * Callable that reports an admin-panel operation through the dialog's HUD: the server message on
 * success, the message with an error prefix on failure, and a generic localized failure when the
 * reply is of another type.
 */
package com.belvofen.pzocore.ui.dialogs

import com.belvofen.binco.BincoInterface
import com.belvofen.pzocore.localization.tr
import com.belvofen.pzoprotocol.AdminPanelResponseBin

internal class AdminPanelOpReply(
    private val resp: BincoInterface,
    private val dialog: AdminPanelDialog,
) : () -> Unit {
    override fun invoke() {
        if (resp !is AdminPanelResponseBin) {
            dialog.hud.showMessage(tr("Сбой ответа сервера (админ-панель)"))
        } else {
            val msg = resp.message
            if (resp.ok) {
                dialog.hud.showMessage(msg)
            } else {
                dialog.hud.showMessage("Ошибка: " + msg)
            }
        }
    }
}
