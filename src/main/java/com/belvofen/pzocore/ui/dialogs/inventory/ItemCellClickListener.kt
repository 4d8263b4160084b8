/*
 * Click handler for an item cell. It fills the dialog's shared item-info window with this item and
 * its drawable and shows it on the dialog's stage.
 */
package com.belvofen.pzocore.ui.dialogs.inventory

import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.badlogic.gdx.scenes.scene2d.utils.Drawable
import com.belvofen.pzoresources.items.Impl

/** Обработчик клика на конкретной ячейке предмета. */
class ItemCellClickListener(
    private val dialog: InventoryDialog,
    private val item: Impl,
    private val drawable: Drawable
) : ClickListener() {
    override fun clicked(event: InputEvent, x: Float, y: Float) {
        dialog.itemInfoDialog.setWindow(item, drawable)
        dialog.itemInfoDialog.show(dialog.stage)
        // The base ClickListener handling runs after the info window is shown.
        super.clicked(event, x, y)
    }
}
