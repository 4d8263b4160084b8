/*
 * A libGDX touchpad that jumps to put its centre under the point where a touch starts, then
 * returns to where it was when the touch ends. One listener shares oldX and oldY between its
 * handlers. touchDown saves the position before moving, and touchUp reads it back, so each touchUp
 * relies on an earlier touchDown.
 */
package com.belvofen.pzocore.ui

import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.InputListener
import com.badlogic.gdx.scenes.scene2d.ui.Skin
import com.badlogic.gdx.scenes.scene2d.ui.Touchpad

class RelativeTouchpad(deadZoneRadius: Float, skin: Skin) : Touchpad(deadZoneRadius, skin) {

    init {
        addListener(object : InputListener() {
            var oldX = 0f
            var oldY = 0f

            override fun touchDown(
                event: InputEvent,
                x: Float,
                y: Float,
                pointer: Int,
                button: Int,
            ): Boolean {
                // Saved before the move so touchUp can put the touchpad back.
                oldX = this@RelativeTouchpad.x
                oldY = this@RelativeTouchpad.y

                // Center the touchpad on the touch point until it is released
                this@RelativeTouchpad.x = this@RelativeTouchpad.x + x - width / 2
                this@RelativeTouchpad.y = this@RelativeTouchpad.y + y - height / 2
                // Refreshes the touchpad's layout after the move.
                this@RelativeTouchpad.layout()
                // Returning true claims the touch, so this listener also receives the matching
                // touchUp.
                return true
            }

            override fun touchUp(
                event: InputEvent,
                x: Float,
                y: Float,
                pointer: Int,
                button: Int,
            ) {
                // Restores the position saved in touchDown.
                this@RelativeTouchpad.x = oldX
                this@RelativeTouchpad.y = oldY
            }

            override fun touchDragged(
                event: InputEvent,
                x: Float,
                y: Float,
                pointer: Int,
            ) {
            }
        })
    }
}
