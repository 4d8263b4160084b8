/*
 * Handles a click on a quest's abandon button. When abandoning is allowed, it asks the hero to
 * abandon quest id. A SUCCESS reply removes the quest, clears its HUD tracking and the page
 * selection, then redraws the page. NOT_ACTIVE and CANNOT_ABANDON show a HUD message.
 */
package com.belvofen.pzocore.ui.dialogs.dialogs.pda

import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.belvofen.pzocore.localization.tr
import com.belvofen.pzocore.utils.Sounds
import com.belvofen.pzoprotocol.quests.AbandonQuestResponseBin

/** Сброс выбранного задания. */
internal class AbandonQuestClickListener(
    private val canAbandon: Boolean,
    private val page: PdaDialog.QuestsPage,
    private val id: Int,
) : ClickListener() {

    override fun clicked(event: InputEvent?, x: Float, y: Float) {
        // A disabled button does nothing, not even the click sound.
        if (!canAbandon) return
        Sounds.playClick()
        val hero = page.gameState.hero ?: return
        hero.abandonQuest(id) { r ->
            if (r is AbandonQuestResponseBin) {
                when (r) {
                    AbandonQuestResponseBin.SUCCESS -> {
                        hero.quests.remove(id)
                        // The HUD tracker is reset to -1 only when it points at the quest just
                        // abandoned.
                        if (page.gameState.hudTrackedQuestId == id) page.gameState.hudTrackedQuestId = -1
                        page.selectedQuestId = null
                        page.selectionVersion++
                        page.update()
                    }
                    AbandonQuestResponseBin.NOT_ACTIVE ->
                        page.hud.showMessage(tr("Квест не активен"))
                    AbandonQuestResponseBin.CANNOT_ABANDON ->
                        page.hud.showMessage(tr("Этот квест нельзя сбросить"))
                    else -> {}
                }
            }
        }
    }
}
