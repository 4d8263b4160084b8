/*
 * When clicked, opens an item info dialog for the category key given at construction, on the HUD's
 * stage and for the current hero.
 */
package com.belvofen.pzocore.ui.dialogs.dialogs.pda

import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.ui.Skin
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.belvofen.pzocore.utils.ItemInfoDialogHelper

internal class BundlePreviewClickListener(
    private val pdaDialog: PdaDialog,
    private val skin: Skin,
    private val categoryKey: String
) : ClickListener() {
    override fun clicked(event: InputEvent?, x: Float, y: Float) {
        // Does nothing while the HUD has no stage, and the hero is passed through even when null.
        pdaDialog.hud.stage?.let { ItemInfoDialogHelper.showByType(it, skin, categoryKey, pdaDialog.gameState.hero) }
    }
}
