/*
 * Builds a modal, non-movable dialog offering two actions as stacked buttons. Each button hides
 * the dialog and then calls its own callback, onSynthesize or onCharge. The caller learns which
 * action was chosen only through the callback that runs.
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
 * Выбор действия у аппарата: синтез или зарядка.
 */
class SynthesisChoiceDialog(
    skin: Skin,
    private val onSynthesize: () -> Unit,
    private val onCharge: () -> Unit
) : ClosableDialog("Аппарат", skin) {

    init {
        isModal = true
        isMovable = false
        // Any buttons already in buttonTable are removed, so the two actions in contentTable are
        // the only controls this init adds.
        buttonTable.clearChildren()
        contentTable.pad(16f, 24f, 16f, 24f)
        contentTable.center()

        val synthesizeButton = TextButton(tr("Синтезировать"), skin).apply {
            addListener(object : ClickListener() {
                override fun clicked(event: InputEvent?, x: Float, y: Float) {
                    hide()
                    onSynthesize()
                }
            })
        }
        val chargeButton = TextButton(tr("Зарядить"), skin).apply {
            addListener(object : ClickListener() {
                override fun clicked(event: InputEvent?, x: Float, y: Float) {
                    hide()
                    onCharge()
                }
            })
        }

        contentTable.clearChildren()
        // row() ends the first row, so the buttons stack vertically, each 280 by 52, with 16
        // pixels between them.
        contentTable.add(synthesizeButton).width(280f).height(52f).padBottom(16f).center().row()
        contentTable.add(chargeButton).width(280f).height(52f).center()
    }

    override fun alignFramedBody(body: Table) {
        body.top().center()
    }
}
