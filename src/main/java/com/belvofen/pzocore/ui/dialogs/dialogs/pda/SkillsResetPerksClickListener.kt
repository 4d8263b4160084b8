/*
 * Resets all of the hero's perks after the player confirms. A click builds a ConfirmDialog; a yes
 * answer calls hero.resetAllPerks. The response is handled in a runnable posted to the libGDX
 * application thread, where success requests hero data again, and every listed outcome shows a HUD
 * message.
 */
package com.belvofen.pzocore.ui.dialogs.dialogs.pda

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.ui.Skin
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.belvofen.pzocore.localization.tr
import com.belvofen.pzocore.ui.dialogs.dialogs.ConfirmDialog
import com.belvofen.pzoprotocol.GetHeroDataRequestBin
import com.belvofen.pzoprotocol.skills.ResetPerksResponseBin

class SkillsResetPerksClickListener internal constructor(
    private val dialog: PdaDialog,
    private val skin: Skin,
) : ClickListener() {
    override fun clicked(event: InputEvent?, x: Float, y: Float) {
        // Without a stage the confirm dialog cannot be shown, and without a hero there is nothing
        // to reset, so either case ignores the click silently.
        val stage = dialog.stage ?: return
        val hero = dialog.gameState.hero ?: return
        ConfirmDialog(
                    titleRu = "Сброс перков",
                    messageRu = "Точно сбросить очки?",
                    skin = skin,
                    noText = tr("Нет"),
                ) { confirmed ->
                        if (!confirmed) return@ConfirmDialog
                        // A no answer returns before this point, so the reset request is sent only
                        // after explicit confirmation.
                        hero.resetAllPerks { response ->
                            Gdx.app.postRunnable {
                                // postRunnable runs this block on the render thread, whichever
                                // thread delivers the response. A response value not listed here
                                // shows nothing.
                                when (response) {
                                    ResetPerksResponseBin.SUCCESS -> {
                                        // Sending GetHeroDataRequestBin asks for the hero data
                                        // again after a successful reset, before the success
                                        // message is shown.
                                        dialog.gameState.connection.send(GetHeroDataRequestBin())
                                        dialog.hud.showMessage(tr("Очки перков сброшены"))
                                    }
                                    ResetPerksResponseBin.COOLDOWN -> dialog.hud.showMessage(tr("Сброс перков доступен раз в 24 часа"))
                                    ResetPerksResponseBin.NOTHING_TO_RESET -> dialog.hud.showMessage(tr("Нет изученных перков для сброса"))
                                }
                            }
                        }
                    }.show(stage)
    }
}
