/*
 * Shows a modal dialog with a single message label and one close button that hides it; the caller
 * supplies the title and message.
 */
package com.belvofen.pzocore.ui.dialogs

import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.Skin
import com.badlogic.gdx.scenes.scene2d.ui.TextButton
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.belvofen.pzocore.localization.tr
import com.belvofen.pzocore.ui.ClosableDialog

/**
 * Диалог-заглушка для верстака: сообщение и кнопка закрытия.
 */
class WorkbenchStubDialog(
    skin: Skin,
    title: String,
    message: String
) : ClosableDialog(title, skin) {

    init {
        isModal = true
        // Existing buttons are removed first, so the close button added below is the only one.
        buttonTable.clearChildren()
        contentTable.pad(12f, 16f, 8f, 16f)
        contentTable.add(Label(message, skin)).row()
        // button() adds the close button to the button table with the result object true, and the
        // button's own click listener hides the dialog directly.
        button(TextButton(tr("Закрыть"), skin).apply {
            addListener(object : ClickListener() {
                override fun clicked(event: InputEvent?, x: Float, y: Float) {
                    this@WorkbenchStubDialog.hide()
                }
            })
        }, true)
    }
}
