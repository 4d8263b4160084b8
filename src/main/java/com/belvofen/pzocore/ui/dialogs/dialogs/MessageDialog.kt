/*
 * Shows a message in a wrapped label with one Ok button that calls the optional callback with true
 * and then hides the dialog. With tallBody the label gets 24 units of bottom padding, an empty
 * 12-unit row is added beneath it, and the frame's vertical body padding becomes 16. Without it,
 * the layout matches the other dialogs.
 */
package com.belvofen.pzocore.ui.dialogs.dialogs

import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.Skin
import com.badlogic.gdx.scenes.scene2d.ui.TextButton
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.belvofen.pzocore.localization.tr
import com.belvofen.pzocore.ui.ClosableDialog

class MessageDialog(
    message: String,
    skin: Skin,
    private val tallBody: Boolean = false,
) : ClosableDialog("Сообщение", skin) {
    private var onResult: ((Boolean) -> Unit)? = null
    private val ok =
        TextButton(tr("Ok"), skin).apply {
            addListener(object : ClickListener() {
                override fun clicked(event: InputEvent?, x: Float, y: Float) {
                    // The callback is read on click, so setOnResult may be called at any point
                    // before the user presses Ok.
                    onResult?.invoke(true)
                    hide()
                }
            })
        }
    private val text =
        Label(message, skin).apply {
            setFontScale(0.98f)
            setWrap(true)
        }
    init {
        contentTable.pad(14f)
        getCell(contentTable).minWidth(620f)
        if (tallBody) {
            contentTable.add(text).width(560f).padBottom(24f).left().row()
            contentTable.add().height(12f).row()
        } else {
            contentTable.add(text).width(560f).left().row()
        }
        button(ok)
    }

    override fun frameBodyPadV(): Float = if (tallBody) 16f else super.frameBodyPadV()

    fun setOnResult(onResult: (Boolean) -> Unit) {
        this.onResult = onResult
    }
}
