/*
 * Click handler that loads this item and its drawable into the dialog's shared item-info window
 * and shows that window on the dialog's stage.
 */
package com.belvofen.pzocore.ui.dialogs.inventory

import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.badlogic.gdx.scenes.scene2d.utils.Drawable
import com.belvofen.pzoresources.items.Impl

class FastCellClickListener(
    private val dialog: InventoryDialog,
    private val item: Impl,
    private val drawable: Drawable
) : ClickListener() {
    override fun clicked(event: InputEvent, x: Float, y: Float) {
        dialog.itemInfoDialog.setWindow(item, drawable)
        dialog.itemInfoDialog.show(dialog.stage)
        // The base ClickListener handling still runs after the window is shown.
        super.clicked(event, x, y)
    }
}
