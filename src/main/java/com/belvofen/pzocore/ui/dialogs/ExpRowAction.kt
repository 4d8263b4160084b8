/*
 * One action serves many rows: the caller supplies the field and the op code, and invoke sends
 * that field's integer, or 0, for the trimmed nick.
 */
package com.belvofen.pzocore.ui.dialogs

import com.badlogic.gdx.scenes.scene2d.ui.TextField

private class ExpRowAction(
    private val field: TextField,
    private val dialog: AdminPanelDialog,
    private val op: Int,
) : () -> Unit {
    override fun invoke() {
        val delta = field.text.toIntOrNull() ?: 0
        dialog.sendOp(op, dialog.nickField.text.trim(), "", delta, 0)
    }
}
