/*
 * Adapts a plain callback to a scene2d ClickListener, running it on each click and ignoring the
 * event and position.
 */
package com.belvofen.pzocore.ui.dialogs

import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener

private class OkButtonListener(private val onClick: () -> Unit) : ClickListener() {
    override fun clicked(event: InputEvent?, x: Float, y: Float) {
        onClick()
    }
}
