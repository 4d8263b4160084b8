/*
 * Callback for a container put-artifact response. It shows a success or failure message on the
 * dialog's HUD, then rebuilds the items, wear and fast-use blocks and the weight display whatever
 * the outcome.
 */
package com.belvofen.pzocore.ui.dialogs.inventory

import com.belvofen.binco.BincoInterface
import com.belvofen.pzocore.localization.tr
import com.belvofen.pzoprotocol.items.ContainerPutArtifactResponseBin

internal class ArtifactPutResultHandler(
    private val dialog: InventoryDialog,
) : Function1<BincoInterface, Unit> {
    override operator fun invoke(resp: BincoInterface) {
        // Only the SUCCESS value counts as success; any other value, or a response of another
        // type, takes the failure branch.
        if (resp is ContainerPutArtifactResponseBin &&
            resp == ContainerPutArtifactResponseBin.SUCCESS
        ) {
            dialog.hud.showMessage(tr("Артефакт заморожен в контейнере"))
        } else {
            dialog.hud.showMessage(tr("Не удалось положить артефакт"))
        }
        dialog.setUpItemsBlock()
        dialog.setUpWearBlock()
        dialog.setUpFastUseBlock()
        dialog.updateWeightDisplay()
    }
}
