/*
 * Adapts a plain lambda to scene2d clicks: each completed click calls onClick, ignoring the event
 * and position.
 */
package com.belvofen.pzocore.utils

import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener

/** [ClickListener], вызывающий колбэк при клике. */
class RankAdjustClickListener(private val onClick: () -> Unit) : ClickListener() {
    override fun clicked(event: InputEvent?, x: Float, y: Float) {
        onClick()
    }
}
