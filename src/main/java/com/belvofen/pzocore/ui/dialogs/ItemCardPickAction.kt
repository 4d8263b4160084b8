/*
 * Opens the item picker so that a click there sets the give-item selection.
 */
package com.belvofen.pzocore.ui.dialogs

private class ItemCardPickAction(private val dialog: AdminPanelDialog) : () -> Unit {
    override fun invoke() {
        dialog.openItemPicker(AdminPanelDialog.PickerTarget.GIVE_ITEM)
    }
}
