/*
 * Callback for a container take-artifact response. It shows a success or failure message on the
 * HUD, then rebuilds the items, wear and fast-use blocks and the weight display in either case.
 */
package com.belvofen.pzocore.ui.dialogs.inventory

import com.belvofen.binco.BincoInterface
import com.belvofen.pzocore.localization.tr
import com.belvofen.pzoprotocol.items.ContainerTakeArtifactResponseBin

internal class ArtifactTakeResultHandler(
    private val dialog: InventoryDialog,
) : Function1<BincoInterface, Unit> {
    override operator fun invoke(resp: BincoInterface) {
        // The type check comes first, so a response of any other type falls to the failure message
        // instead of being compared.
        if (resp is ContainerTakeArtifactResponseBin &&
            resp == ContainerTakeArtifactResponseBin.SUCCESS
        ) {
            dialog.hud.showMessage(tr("Артефакт извлечён из контейнера"))
        } else {
            dialog.hud.showMessage(tr("Не удалось извлечь артефакт"))
        }
        dialog.setUpItemsBlock()
        dialog.setUpWearBlock()
        dialog.setUpFastUseBlock()
        dialog.updateWeightDisplay()
    }
}
