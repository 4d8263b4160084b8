/*
 * Drop target for one equipment slot that accepts only items dragged out of the backpack. drag
 * parses the payload through the dialog, looks the item up in the hero's backpack again, and then
 * decides by slot kind, item type and some dialog checks. drop hands the item to
 * handleWearFromBackpackDrag. Because the item is found again from its id, an item that has left
 * the backpack since the drag began is refused.
 */
package com.belvofen.pzocore.ui.dialogs.inventory

import com.badlogic.gdx.scenes.scene2d.Actor
import com.badlogic.gdx.scenes.scene2d.utils.DragAndDrop
import com.belvofen.pzocore.entities.Hero
import com.belvofen.pzocore.ui.dialogs.inventory.InventoryDialog.InvDragFrom
import com.belvofen.pzocore.ui.dialogs.inventory.InventoryDialog.InventoryDropSlot
import com.belvofen.pzoresources.items.ArtifactContainerCatalog
import com.belvofen.pzoresources.items.Impl

class InventoryDropSlotTarget(
    actor: Actor,
    private val dialog: InventoryDialog,
    private val hero: Hero,
    private val slot: InventoryDropSlot,
) : DragAndDrop.Target(actor) {
    override fun drag(
        source: DragAndDrop.Source?,
        payload: DragAndDrop.Payload?,
        x: Float,
        y: Float,
        pointer: Int,
    ): Boolean {
        val pl = dialog.parseInvDragPayload(payload) ?: return false
        // Any origin other than BACKPACK is refused.
        if (pl.from != InvDragFrom.BACKPACK) return false
        val it = dialog.findBackpackItem(hero, pl.itemId) ?: return false
        return when (slot) {
            // Armor and helmets are both Impl.Armor and differ only by equipLayer: "helmet" goes
            // to HELMET, and any other layer goes to ARMOR.
            InventoryDropSlot.ARMOR -> it is Impl.Armor && it.template.equipLayer != "helmet"
            InventoryDropSlot.HELMET -> it is Impl.Armor && it.template.equipLayer == "helmet"
            InventoryDropSlot.BOOTS -> it is Impl.Boots
            // Gloves are matched by the template's equipSlot string, not by an item subtype.
            InventoryDropSlot.GLOVES -> it is Impl.Item && it.template.equipSlot == "gloves"
            InventoryDropSlot.GUN -> it is Impl.Weapon
            // Both weapon slots accept any weapon.
            InventoryDropSlot.GUN_SECONDARY -> it is Impl.Weapon
            InventoryDropSlot.ARTIFACT -> {
                it is Impl.Artifact && dialog.canWearArtifactLikeButton(hero, false)
            }
            InventoryDropSlot.FAST -> {
                // A free fast-use slot is required: with 3 slots and 3 entries in equip, 3 < 3 is
                // false and the item is refused.
                dialog.canPutInFastUseBar(it) &&
                    hero.inventory.equip.size < hero.inventory.fastUseSlots
            }
            InventoryDropSlot.ART_CONTAINER -> {
                // Only managed container types whose solution is active at the current time are
                // accepted.
                it is Impl.Container &&
                    ArtifactContainerCatalog.isManaged(it.template.typeItem) &&
                    ArtifactContainerCatalog.solutionActive(it, System.currentTimeMillis())
            }
            else -> false
        }
    }

    override fun drop(
        source: DragAndDrop.Source?,
        payload: DragAndDrop.Payload?,
        x: Float,
        y: Float,
        pointer: Int,
    ) {
        // DragAndDrop calls drop only on a target that drag accepted, so the origin and slot
        // checks are not repeated here.
        val pl = dialog.parseInvDragPayload(payload) ?: return
        val it = dialog.findBackpackItem(hero, pl.itemId) ?: return
        dialog.handleWearFromBackpackDrag(it, slot)
    }
}
