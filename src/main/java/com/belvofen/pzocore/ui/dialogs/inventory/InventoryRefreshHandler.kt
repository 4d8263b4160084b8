/*
 * Response callback that ignores the response it receives and rebuilds the items, wear and
 * fast-use blocks and the weight display.
 */
package com.belvofen.pzocore.ui.dialogs.inventory

import com.belvofen.binco.BincoInterface

internal class InventoryRefreshHandler(
    private val dialog: InventoryDialog,
) : Function1<BincoInterface, Unit> {
    override operator fun invoke(bi: BincoInterface) {
        dialog.setUpItemsBlock()
        dialog.setUpWearBlock()
        dialog.setUpFastUseBlock()
        dialog.updateWeightDisplay()
    }
}
