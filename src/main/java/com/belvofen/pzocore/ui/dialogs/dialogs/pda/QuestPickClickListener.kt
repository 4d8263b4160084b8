/*
 * Selects a quest row by storing its id on the page and bumping selectionVersion, then refreshes
 * the detail pane before updating the page.
 */
package com.belvofen.pzocore.ui.dialogs.dialogs.pda

import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.belvofen.pzocore.utils.Sounds

/** Клик по строке списка заданий. */
internal class QuestPickClickListener(
    private val page: PdaDialog.QuestsPage,
    private val pickId: Int,
) : ClickListener() {

    init {
        // A touch may move up to 44 units and still count as a click.
        tapSquareSize = 44f
    }

    override fun clicked(event: InputEvent?, x: Float, y: Float) {
        Sounds.playClick()
        page.selectedQuestId = pickId
        page.selectionVersion++
        page.refreshDetail()
        page.update()
    }
}
