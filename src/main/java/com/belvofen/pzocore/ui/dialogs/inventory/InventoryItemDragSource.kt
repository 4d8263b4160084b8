/*
 * Drag source for a backpack cell. When a drag starts, it puts the item's id tagged with origin
 * BACKPACK into an InvDragPayload, and the drop targets read that back through the dialog's
 * parseInvDragPayload. The dialog's fillInventoryDragActor builds the drag visual from the item's
 * image and the source cell.
 */
package com.belvofen.pzocore.ui.dialogs.inventory

import com.badlogic.gdx.scenes.scene2d.Group
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.utils.DragAndDrop
import com.belvofen.pzocore.repos.ItemsRepo
import com.belvofen.pzocore.ui.dialogs.inventory.InventoryDialog.InvDragFrom
import com.belvofen.pzocore.ui.dialogs.inventory.InventoryDialog.InvDragPayload
import com.belvofen.pzoresources.items.Impl

internal class InventoryItemDragSource(
    private val cell: Group,
    private val item: Impl,
    private val dialog: InventoryDialog,
) : DragAndDrop.Source(cell) {
    override fun dragStart(
        event: InputEvent,
        x: Float,
        y: Float,
        pointer: Int,
    ): DragAndDrop.Payload {
        val payload = DragAndDrop.Payload()
        // Only the id travels in the payload, so each target looks the item up again from the
        // hero.
        payload.`object` = InvDragPayload(item.id, InvDragFrom.BACKPACK)
        dialog.fillInventoryDragActor(payload, ItemsRepo.getItemImage(item).drawable, cell)
        return payload
    }
}
