package com.belvofen.pzocore.ui.dialogs.dialogs.pda

import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.belvofen.pzocore.utils.Sounds

/**
 * Click listener of a chip button on the groups page. It plays a click sound and then invokes
 * the given action.
 * 
 * Обработчик кликов по кнопке-чипу на странице групп. Проигрывает звук клика и затем вызывает
 * переданное действие.
 */
class ChipClickListener(private val onClick: () -> Unit) : ClickListener() {
    /**
     * The sound plays before the action, so it is heard even when the action rebuilds or hides the
     * widget that owns this listener.
     */
    override fun clicked(event: InputEvent?, x: Float, y: Float) {
        Sounds.playClick(); onClick()
    }
}
