/*
 * Shows a modal message that artifact synthesis needs level 18, with one close button whose click
 * listener hides the dialog.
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
 * Заглушка для синтеза артефактов (требуется 18 уровень).
 */
class SynthesisStubDialog(skin: Skin) : ClosableDialog("Синтез", skin) {

    init {
        isModal = true
        buttonTable.clearChildren()
        contentTable.pad(12f, 16f, 8f, 16f)
        contentTable.add(Label(tr("Требуется 18 уровень для синтеза артефактов"), skin)).row()

        val closeButton = TextButton(tr("Закрыть"), skin)
        closeButton.addListener(object : ClickListener() {
            override fun clicked(event: InputEvent?, x: Float, y: Float) {
                hide()
            }
        })
        // button() places closeButton in the dialog's button row and ties the value true to it as
        // the result that libGDX Dialog passes to result() on click.
        button(closeButton, true)
    }
}
