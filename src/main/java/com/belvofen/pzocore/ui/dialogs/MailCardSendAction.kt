/*
 * Builds a JSON mail payload and sends it as op 8 to the trimmed target field, with the JSON
 * string in the text slot.
 */
package com.belvofen.pzocore.ui.dialogs

import org.json.JSONObject

private class MailCardSendAction(private val dialog: AdminPanelDialog) : () -> Unit {
    override fun invoke() {
        val body = dialog.mailBodyField.text.trim()
        if (body.isEmpty()) {
            dialog.toast("Введите текст письма")
            return
        }
        val json = JSONObject()
        json.put("body", body)
        // Negative or non-numeric money becomes 0. The item and count keys appear only once an
        // attachment has been picked, and the count is at least 1.
        json.put("money", dialog.mailMoneyField.text.toIntOrNull()?.coerceAtLeast(0) ?: 0)
        dialog.mailItemCode?.let { item ->
            json.put("item", item)
            json.put("itemCount", dialog.mailItemCountField.text.toIntOrNull()?.coerceAtLeast(1) ?: 1)
        }
        val target = dialog.mailTargetField.text.trim()
        dialog.sendOp(8, target, json.toString(), 0, 0)
    }
}
