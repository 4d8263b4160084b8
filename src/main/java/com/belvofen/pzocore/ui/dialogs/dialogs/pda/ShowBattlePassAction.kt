/*
 * Zero-argument callback that opens the PDA dialog's battle pass dialog with the stored skin.
 */
package com.belvofen.pzocore.ui.dialogs.dialogs.pda

import com.badlogic.gdx.scenes.scene2d.ui.Skin

internal class ShowBattlePassAction(
    private val dialog: PdaDialog,
    private val skin: Skin
) : () -> Unit {
    override fun invoke() {
        dialog.showBattlePassDialog(skin)
    }
}
