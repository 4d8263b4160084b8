/*
 * Yes/no callback: on yes the hero destroys the item with the stored id and all inventory blocks
 * plus the weight display are rebuilt; on no nothing happens.
 */
package com.belvofen.pzocore.ui.dialogs.inventory

internal class DestroyItemConfirmation(
    private val dialog: InventoryDialog,
    private val itemId: Int,
) : Function1<Boolean, Unit> {
    override operator fun invoke(yes: Boolean) {
        if (!yes) return
        dialog.gameState.hero!!.destroyUndroppableItem(itemId)
        dialog.setUpItemsBlock()
        dialog.setUpWearBlock()
        dialog.setUpFastUseBlock()
        dialog.updateWeightDisplay()
    }
}
