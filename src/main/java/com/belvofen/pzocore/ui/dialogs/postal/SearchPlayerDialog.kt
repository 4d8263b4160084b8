/*
 * Shows a 50 by 50 image and a description label in an untitled dialog, and builds two buttons
 * whose clicks pass currentItem to the supplied callbacks. Each button hides the dialog only when
 * its callback returns true. The description text is fixed at construction and does not follow
 * currentItem.
 */
package com.belvofen.pzocore.ui.dialogs.postal

import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.Skin
import com.badlogic.gdx.scenes.scene2d.ui.TextButton
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.belvofen.pzocore.game.GameState
import com.belvofen.pzocore.localization.tr
import com.belvofen.pzocore.ui.ClosableDialog
import com.belvofen.pzoresources.items.Impl

/**
 * Диалог с изображением и описанием предмета.
 */
class SearchPlayerDialog(
    skin: Skin,
    val gameState: GameState,
    onAddButton: (item: Impl) -> Boolean,
    onRemoveButton: (item: Impl) -> Boolean,
) :
    ClosableDialog("", skin) {
    private val itemDescription: Label = Label(
        tr("Используется для повышения здоровья.\nЭффект: здоровье +40"),
        skin
    )
    private val imgItem = Image()
    /**
     * Must be assigned before either button is clicked; reading it unset throws
     * UninitializedPropertyAccessException.
     */
    lateinit var currentItem: Impl
    private val addButton: TextButton
    private val removeButton: TextButton


    init {
        imgItem.setSize(50f, 50f)
        addButton = TextButton(tr("Предложить"), skin)
        addButton.addListener(object : ClickListener() {
            override fun clicked(event: InputEvent, x: Float, y: Float) {
                // The callback's result decides closing: true hides the dialog, false leaves it
                // open for another try.
                if (onAddButton.invoke(currentItem)) {
                    hide()
                }
                super.clicked(event, x, y)
            }

        })
        removeButton = TextButton(tr("Убрать"), skin)
        removeButton.addListener(object : ClickListener() {
            override fun clicked(event: InputEvent, x: Float, y: Float) {
                // Same rule as the add button, using the remove callback.
                if (onRemoveButton.invoke(currentItem)) {
                    hide()
                }
                super.clicked(event, x, y)
            }

        })
        contentTable.add(imgItem)
        contentTable.row()
        contentTable.add(itemDescription)
        // после нажатия на кнопку диалог закрывается, если обработчик вернул true
    }

}
