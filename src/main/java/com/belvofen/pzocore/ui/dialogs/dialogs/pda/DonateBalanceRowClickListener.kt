/*
 * When the balance row is clicked, opens PdaDialog's donate top-up dialog with the given skin,
 * then runs the base click handling.
 */
package com.belvofen.pzocore.ui.dialogs.dialogs.pda

import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.ui.Skin
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener

internal class DonateBalanceRowClickListener(
    private val pdaDialog: PdaDialog,
    private val skin: Skin
) : ClickListener() {
    override fun clicked(event: InputEvent?, x: Float, y: Float) {
        pdaDialog.showDonateTopupSiteDialog(skin)
        super.clicked(event, x, y)
    }
}
