/*
 * Drop target on the backpack's scroll pane that takes off items dragged from any origin other
 * than the backpack. drag and drop both parse the payload, resolve the item and ask
 * canTakeOffIntoBackpack. drop then calls takeOffItem, rebuilds every block and the weight
 * display, and records the new inventory signature.
 */
package com.belvofen.pzocore.ui.dialogs.inventory

import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane
import com.badlogic.gdx.scenes.scene2d.utils.DragAndDrop
import com.belvofen.pzocore.entities.Hero
import com.belvofen.pzocore.ui.dialogs.inventory.InventoryDialog.InvDragFrom

internal class TakeOffDropTarget(
    private val dialog: InventoryDialog,
    private val hero: Hero,
    pane: ScrollPane,
) : DragAndDrop.Target(pane) {
    override fun drag(
        source: DragAndDrop.Source?,
        payload: DragAndDrop.Payload?,
        x: Float,
        y: Float,
        pointer: Int,
    ): Boolean {
        val pl = dialog.parseInvDragPayload(payload) ?: return false
        // A drag that began in the backpack is refused here.
        if (pl.from == InvDragFrom.BACKPACK) return false
        val it = dialog.resolveInvDragItem(hero, pl) ?: return false
        return dialog.canTakeOffIntoBackpack(hero, it)
    }

    override fun drop(
        source: DragAndDrop.Source?,
        payload: DragAndDrop.Payload?,
        x: Float,
        y: Float,
        pointer: Int,
    ) {
        val pl = dialog.parseInvDragPayload(payload) ?: return
        // drop repeats all of drag's checks, so a payload that no longer passes them is ignored.
        if (pl.from == InvDragFrom.BACKPACK) return
        val it = dialog.resolveInvDragItem(hero, pl) ?: return
        if (!dialog.canTakeOffIntoBackpack(hero, it)) return
        hero.takeOffItem(pl.itemId)
        dialog.setUpItemsBlock()
        dialog.setUpWearBlock()
        dialog.setUpFastUseBlock()
        dialog.updateWeightDisplay()
        // lastInventorySig is set from the inventory after the take-off and the rebuild, so it
        // matches the content just drawn.
        dialog.lastInventorySig = dialog.inventoryContentSig(hero.inventory)
    }
}
