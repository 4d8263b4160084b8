/*
 * Sends op 10 with an id from the given field for the trimmed nick.
 */
package com.belvofen.pzocore.ui.dialogs

import com.badlogic.gdx.scenes.scene2d.ui.TextField

private class FactionCardAction(
    private val factionIdField: TextField,
    private val dialog: AdminPanelDialog,
) : () -> Unit {
    override fun invoke() {
        // Numbers outside 1..5 are clamped, so 9 sends 5 and -3 sends 1. Only non-numeric text
        // yields 0 and the toast.
        val id = factionIdField.text.toIntOrNull()?.coerceIn(1, 5) ?: 0
        if (id < 1) {
            dialog.toast("Укажите id 1..5")
            return
        }
        dialog.sendOp(10, dialog.nickField.text.trim(), "", id, 0)
    }
}
