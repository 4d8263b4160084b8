/*
 * Builds a quit confirmation dialog with a wrapped prompt and two buttons: yes ends the
 * application through Gdx.app.exit(), and no only hides the dialog.
 */
package com.belvofen.pzocore.ui.dialogs.dialogs

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.Skin
import com.badlogic.gdx.scenes.scene2d.ui.TextButton
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.belvofen.pzocore.localization.tr
import com.belvofen.pzocore.ui.ClosableDialog

class QuitDialog(skin: Skin) : ClosableDialog("Выйти?", skin) {

    /**
     * Wrapping lets the prompt break lines to fit its cell instead of widening the dialog.
     */
    private val text = Label(
        tr("Вы действительно хотите\n" +
                "выйти ?"), skin).apply { setWrap(true) }
    private val yes: TextButton =
        TextButton(tr("Да"), skin)
            .apply {
                addListener(object: ClickListener() {
                    override fun clicked(event: InputEvent, x : Float, y: Float) {
                        Gdx.app.exit()
                    }
                })
            }

    private val no: TextButton =
        TextButton(tr("Нет"), skin)
            .apply {
                addListener(object: ClickListener() {
                    override fun clicked(event: InputEvent, x : Float, y: Float) {
                        hide()
                    }
                })
            }

    init {
        contentTable.pad(14.0f)
        contentTable.add(text).left().row()

        // Registering through button() also maps each button to the true or false value that
        // Dialog passes to result() on click.
        button(yes, true)
        button(no, false)

    }
}
