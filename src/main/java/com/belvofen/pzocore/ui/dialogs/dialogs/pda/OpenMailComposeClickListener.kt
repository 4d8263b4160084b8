/*
 * Click handler that plays a click sound and opens a mail compose dialog on the HUD's stage,
 * giving it the page's game state and HUD.
 */
package com.belvofen.pzocore.ui.dialogs.dialogs.pda

import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.ui.Skin
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.belvofen.pzocore.ui.dialogs.pda.PdaMailComposeDialog
import com.belvofen.pzocore.utils.Sounds

internal class OpenMailComposeClickListener(
    private val page: PdaDialog.ChatPage,
    private val skin: Skin
) : ClickListener() {
    override fun clicked(event: InputEvent, x: Float, y: Float) {
        Sounds.playClick()
        // OpenMailComposeAction is the dialog's callback, so uiTick moves whenever the dialog
        // invokes it.
        PdaMailComposeDialog(page.gameState, page.hud, skin, OpenMailComposeAction(page)).show(page.hud.stage)
        super.clicked(event, x, y)
    }
}
