/*
 * Click handler that toggles HUD tracking of one quest, then increments the page's
 * selectionVersion and refreshes the detail view.
 */
package com.belvofen.pzocore.ui.dialogs.dialogs.pda

import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.belvofen.pzocore.utils.Sounds

internal class TrackQuestClickListener(
    private val page: PdaDialog.QuestsPage,
    private val id: Int
) : ClickListener() {
    override fun clicked(event: InputEvent, x: Float, y: Float) {
        Sounds.playClick()
        // Clicking the tracked quest resets it to -1. For example, with 7 tracked, clicking 7
        // gives -1 and clicking 4 gives 4.
        page.gameState.hudTrackedQuestId = if (page.gameState.hudTrackedQuestId == id) -1 else id
        page.selectionVersion++
        page.refreshDetail()
    }
}
