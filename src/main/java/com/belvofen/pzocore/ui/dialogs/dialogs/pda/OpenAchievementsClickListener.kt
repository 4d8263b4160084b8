/*
 * Click handler on the online page that plays a click sound and calls the page's
 * onOpenAchievements callback.
 */
package com.belvofen.pzocore.ui.dialogs.dialogs.pda

import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.belvofen.pzocore.utils.Sounds

internal class OpenAchievementsClickListener(
    private val page: PdaDialog.OnlinePage
) : ClickListener() {
    override fun clicked(event: InputEvent, x: Float, y: Float) {
        Sounds.playClick()
        page.onOpenAchievements()
    }
}
