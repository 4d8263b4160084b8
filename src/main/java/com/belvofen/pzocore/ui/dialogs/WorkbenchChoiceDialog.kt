/*
 * Builds a modal, fixed dialog offering workbench actions as stacked buttons. Each button hides
 * the dialog and then invokes the matching constructor callback. The gear exchange and craft
 * buttons are stacked in the content table, exchange above craft, and the framed body is aligned
 * to the top centre.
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
 * Выбор действия на верстаке: обмен снаряжения или создание предметов.
 */
class WorkbenchChoiceDialog(
    skin: Skin,
    private val onModify: () -> Unit,
    private val onGearExchange: () -> Unit,
    private val onCraft: () -> Unit
) : ClosableDialog("Верстак", skin) {

    init {
        isModal = true
        isMovable = false
        // Clearing the button table leaves no footer buttons, so choices are made through the
        // content buttons.
        buttonTable.clearChildren()

        contentTable.pad(16f, 24f, 16f, 24f)
        contentTable.center()

        TextButton(tr("Модификация оружия"), skin).apply {
            addListener(object : ClickListener() {
                override fun clicked(event: InputEvent?, x: Float, y: Float) {
                    this@WorkbenchChoiceDialog.hide()
                    onModify()
                }
            })
        }
        val exchangeBtn = TextButton(tr("Обмен снаряжения"), skin).apply {
            addListener(object : ClickListener() {
                override fun clicked(event: InputEvent?, x: Float, y: Float) {
                    // The dialog is hidden before the callback runs, so anything the callback
                    // opens appears while this one is already closing.
                    this@WorkbenchChoiceDialog.hide()
                    onGearExchange()
                }
            })
        }
        val craftBtn = TextButton(tr("Создание предметов"), skin).apply {
            addListener(object : ClickListener() {
                override fun clicked(event: InputEvent?, x: Float, y: Float) {
                    this@WorkbenchChoiceDialog.hide()
                    onCraft()
                }
            })
        }

        // Removes anything already in the content table, so the two buttons added below are its
        // only children.
        contentTable.clearChildren()
        // Both buttons are 300x52, and the 16-unit bottom padding separates them.
        contentTable.add(exchangeBtn).width(300f).height(52f).padBottom(16f).center().row()
        contentTable.add(craftBtn).width(300f).height(52f).center()
    }

    /**
     * Aligns the framed body to the top centre, so the button stack sits at the top of the frame.
     */
    override fun alignFramedBody(body: Table) {
        body.top().center()
    }
}
