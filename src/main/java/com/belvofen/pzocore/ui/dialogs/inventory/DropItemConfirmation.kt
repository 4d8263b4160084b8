/*
 * Yes/no callback: on yes the hero drops the item with the stored id and the inventory blocks and
 * weight display are rebuilt; on no it returns at once.
 */
package com.belvofen.pzocore.ui.dialogs.inventory

internal class DropItemConfirmation(
    private val dialog: InventoryDialog,
    private val itemId: Int,
) : Function1<Boolean, Unit> {
    override operator fun invoke(yes: Boolean) {
        if (!yes) return
        dialog.gameState.hero!!.dropItem(itemId)
        dialog.setUpItemsBlock()
        dialog.setUpWearBlock()
        dialog.setUpFastUseBlock()
        dialog.updateWeightDisplay()
    }
}
