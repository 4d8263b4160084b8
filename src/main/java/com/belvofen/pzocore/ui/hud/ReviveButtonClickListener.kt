/*
 * Forwards a click on a revive option button to Hud.chooseRevive, passing the dialog, the HUD, the
 * target player and the option number. Because the option is fixed at construction, each button
 * carries its own choice.
 */
package com.belvofen.pzocore.ui.hud

import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.belvofen.pzocore.mapobjects.units.Player
import com.belvofen.pzocore.ui.ClosableDialog

/** Кнопка в окне помощи игроку: запускает помощь с выбранным вариантом [choice]. */
private class ReviveButtonClickListener(
    private val choice: Int,
    private val dialog: ClosableDialog,
    private val hud: Hud,
    private val target: Player,
) : ClickListener() {
    override fun clicked(event: InputEvent, x: Float, y: Float) {
        Hud.chooseRevive(dialog, hud, target, choice)
    }
}
