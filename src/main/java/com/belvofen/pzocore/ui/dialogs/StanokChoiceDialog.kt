/*
 * Builds a modal, non-movable dialog holding one button. Clicking it hides the dialog and then
 * runs the onDismantle callback given by the caller. The alignFramedBody override centres the
 * framed body.
 */
package com.belvofen.pzocore.ui.dialogs

import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.ui.Skin
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.scenes.scene2d.ui.TextButton
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.belvofen.pzocore.localization.tr
import com.belvofen.pzocore.ui.ClosableDialog

/**
 * Выбор действия у станка: разбор хлама.
 */
class StanokChoiceDialog(
    skin: Skin,
    private val onDismantle: () -> Unit
) : ClosableDialog("Станок", skin) {

    init {
        isModal = true
        isMovable = false
        buttonTable.clearChildren()
        contentTable.pad(20f, 28f, 20f, 28f)
        contentTable.center()

        val dismantleButton = TextButton(tr("Разбор хлама"), skin).apply {
            addListener(object : ClickListener() {
                override fun clicked(event: InputEvent?, x: Float, y: Float) {
                    hide()
                    onDismantle()
                }
            })
        }
        // Content is cleared before adding, so the 300 by 52 button is the table's only cell.
        // expandX with center keeps it in the middle of the row.
        contentTable.clearChildren()
        contentTable.add(dismantleButton).width(300f).height(52f).expandX().center()
    }

    override fun alignFramedBody(body: Table) {
        body.center()
    }
}
