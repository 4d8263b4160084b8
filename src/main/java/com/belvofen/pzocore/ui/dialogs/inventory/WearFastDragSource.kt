/*
 * Drag source for cells whose origin the caller chooses. A drag carries the item id together with
 * the stored InvDragFrom value, and the dialog's fillInventoryDragActor builds the drag visual
 * from the item's image and the cell.
 */
package com.belvofen.pzocore.ui.dialogs.inventory

import com.badlogic.gdx.scenes.scene2d.Group
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.utils.DragAndDrop
import com.belvofen.pzocore.repos.ItemsRepo
import com.belvofen.pzocore.ui.dialogs.inventory.InventoryDialog.InvDragFrom
import com.belvofen.pzocore.ui.dialogs.inventory.InventoryDialog.InvDragPayload
import com.belvofen.pzoresources.items.Impl

internal class WearFastDragSource(
    private val cell: Group,
    private val item: Impl,
    private val from: InvDragFrom,
    private val dialog: InventoryDialog,
) : DragAndDrop.Source(cell) {
    override fun dragStart(
        event: InputEvent,
        x: Float,
        y: Float,
        pointer: Int,
    ): DragAndDrop.Payload {
        val payload = DragAndDrop.Payload()
        // Unlike InventoryItemDragSource, the origin comes from the constructor, so a non-BACKPACK
        // value lets TakeOffDropTarget accept the drag.
        payload.`object` = InvDragPayload(item.id, from)
        dialog.fillInventoryDragActor(payload, ItemsRepo.getItemImage(item).drawable, cell)
        return payload
    }
}
