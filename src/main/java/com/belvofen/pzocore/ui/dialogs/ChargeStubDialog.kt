/*
 * Modal dialog that shows a fixed localized notice about a required perk and offers one close
 * button. The default buttons are cleared first. The close button hides the dialog through its own
 * click listener, and it is also registered as a dialog button with the result true.
 */
package com.belvofen.pzocore.ui.dialogs

import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.Skin
import com.badlogic.gdx.scenes.scene2d.ui.TextButton
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.belvofen.pzocore.localization.tr
import com.belvofen.pzocore.ui.ClosableDialog

class ChargeStubDialog(skin: Skin) : ClosableDialog("Заряд", skin) {

    init {
        isModal = true
        buttonTable.clearChildren()
        contentTable.pad(12f, 16f, 8f, 16f)
        contentTable.add(Label(tr("Требуется перк Есть заряд"), skin)).row()
        val close = TextButton(tr("Закрыть"), skin)
        close.addListener(object : ClickListener() {
            override fun clicked(event: InputEvent?, x: Float, y: Float) {
                hide()
            }
        })
        button(close, true)
    }
}
