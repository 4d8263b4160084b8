/*
 * Modal dialog that shows a title and wrapped body text in one card and closes on its single
 * button. present stores the title, sets both labels and shows the dialog on the given stage.
 * frameTitleText returns the stored title, so it is empty until present has been called once.
 */
package com.belvofen.pzocore.ui.dialogs.inventory

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.scenes.scene2d.Stage
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.Skin
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.utils.Align
import com.belvofen.pzocore.localization.tr
import com.belvofen.pzocore.ui.ClosableDialog

class BuffInfoDialog(uiSkin: Skin) : ClosableDialog("", uiSkin) {

    private var dialogTitle: String = ""

    private val titleLabel = Label("", uiSkin).apply {
        setAlignment(Align.center)
        setFontScale(0.82f)
        color = Color(0.92f, 0.88f, 0.76f, 1f)
    }
    private val bodyLabel = Label("", uiSkin).apply {
        setAlignment(Align.topLeft)
        setWrap(true)
        setFontScale(0.68f)
        color = Color(0.78f, 0.76f, 0.7f, 1f)
    }

    init {
        isModal = true
        // The button's object is true, and clicking it passes that value to result.
        button(tr("Понятно"), true)
        val card = Table(uiSkin).apply {
            pad(4f, 2f, 4f, 2f)
            add(titleLabel).growX().padBottom(8f).row()
            // The fixed 268 width is the width the wrapped body text breaks its lines against.
            add(bodyLabel).width(268f).padBottom(4f).row()
        }
        contentTable.add(card)
    }

    override fun frameTitleText(): String = dialogTitle

    /**
     * Every result, whatever its value, just hides the dialog.
     */
    override fun result(result: Any?) {
        hide()
    }

    fun present(stage: Stage?, title: String, body: String) {
        dialogTitle = title
        titleLabel.setText(title)
        bodyLabel.setText(body)
        show(stage)
    }
}
