/*
 * Opens the item picker so that a click there sets the mail attachment.
 */
package com.belvofen.pzocore.ui.dialogs

private class MailCardPickAction(private val dialog: AdminPanelDialog) : () -> Unit {
    override fun invoke() {
        dialog.openItemPicker(AdminPanelDialog.PickerTarget.MAIL_ATTACH)
    }
}
