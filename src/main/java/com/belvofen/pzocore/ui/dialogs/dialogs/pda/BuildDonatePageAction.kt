/*
 * Rebuilds the donate tab's actor on the render thread and stores it in the dialog's tab map.
 */
package com.belvofen.pzocore.ui.dialogs.dialogs.pda

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.scenes.scene2d.ui.Skin

internal class BuildDonatePageAction(
    private val dialog: PdaDialog,
    private val skin: Skin
) : () -> Unit {
    override fun invoke() {
        Gdx.app.postRunnable {
            dialog.tabActors[PdaDialog.Tab.DONATE] = dialog.buildDonatePage(skin)
            // Re-switching only while that tab is showing puts the freshly built actor on screen.
            if (dialog.currentTab == PdaDialog.Tab.DONATE) {
                dialog.switchTo(PdaDialog.Tab.DONATE)
            }
        }
    }
}
