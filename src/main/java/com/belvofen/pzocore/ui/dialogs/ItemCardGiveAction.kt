/*
 * Sends op 2 to give the trimmed nick the item chosen earlier in the picker.
 */
package com.belvofen.pzocore.ui.dialogs

private class ItemCardGiveAction(private val dialog: AdminPanelDialog) : () -> Unit {
    override fun invoke() {
        val item = dialog.selectedItemCode
        if (item.isNullOrBlank()) {
            dialog.toast("Выберите предмет")
            return
        }
        // A missing, invalid or non-positive count falls back to 1, so "0" sends 1.
        val cnt = dialog.itemCountField.text.toIntOrNull()?.coerceAtLeast(1) ?: 1
        dialog.sendOp(2, dialog.nickField.text.trim(), item, cnt, 0)
    }
}
