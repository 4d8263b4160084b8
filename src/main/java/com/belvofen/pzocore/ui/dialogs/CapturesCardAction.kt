/*
 * Reads a square number from the given field and sends it as op 11 with no nick.
 */
package com.belvofen.pzocore.ui.dialogs

import com.badlogic.gdx.scenes.scene2d.ui.TextField

private class CapturesCardAction(
    private val fortSquareField: TextField,
    private val dialog: AdminPanelDialog,
) : () -> Unit {
    override fun invoke() {
        val sq = fortSquareField.text.toIntOrNull() ?: 0
        // Non-numeric text also becomes 0, so empty or bad input shows the toast instead of
        // sending.
        if (sq <= 0) {
            dialog.toast("Укажите номер квадрата")
            return
        }
        dialog.sendOp(11, "", "", sq, 0)
    }
}
