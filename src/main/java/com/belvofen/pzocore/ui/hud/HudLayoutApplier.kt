/*
 * Moves HUD widgets out of their own panels into one root group, at the positions and sizes given
 * by a layout. Each layout element is resolved to x and y by UiAnchorSystem, then matched by its
 * id to a widget of RightTopPanel, RightDownPanel, the fast-use group or the touchpad. Every
 * element is handled inside its own try block, so a failing entry is logged and the rest still
 * apply. After the loop the shoot pad is raised above everything else in its parent. Once a widget
 * is reparented, its old panel no longer lays it out.
 */
package com.belvofen.pzocore.ui.hud

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.scenes.scene2d.Actor
import com.badlogic.gdx.scenes.scene2d.Group
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.scenes.scene2d.ui.Touchpad
import com.belvofen.pzocore.ui.editor.UiAnchorSystem
import com.belvofen.pzocore.ui.editor.UiLayoutData

object HudLayoutApplier {

    fun apply(
        uiRoot: Group,
        rightDown: RightDownPanel,
        rightTop: RightTopPanel,
        touchpad: Touchpad?,
        fastUseParent: Table,
        fastUseGroup: Group,
        layout: UiLayoutData
    ) {
        for (element in layout.elements) {
            try {
                // x and y come back as numbers and are converted to Float for scene2d.
                val (x, y) = UiAnchorSystem.resolve(element)
                when (element.id) {
                    "inventory" -> {
                        reparent(rightTop.inventoryButton, uiRoot, x.toFloat(), y.toFloat())
                        rightTop.inventoryButton.setSize(element.width, element.height)
                    }
                    "postal" -> {
                        reparent(rightTop.postalButton, uiRoot, x.toFloat(), y.toFloat())
                        rightTop.postalButton.setSize(element.width, element.height)
                    }
                    "sit_action" -> {
                        reparent(rightDown.actionButton, uiRoot, x.toFloat(), y.toFloat())
                        rightDown.actionButton.setSize(element.width, element.height)
                    }
                    "run" -> {
                        reparent(rightDown.runButton, uiRoot, x.toFloat(), y.toFloat())
                        rightDown.runButton.setSize(element.width, element.height)
                    }
                    "bolt" -> {
                        reparent(rightDown.boltButton, uiRoot, x.toFloat(), y.toFloat())
                        rightDown.boltButton.setSize(element.width, element.height)
                    }
                    "reload" -> {
                        reparent(rightDown.reloadButton, uiRoot, x.toFloat(), y.toFloat())
                        rightDown.reloadButton.setSize(element.width, element.height)
                    }
                    "chat" -> {
                        reparent(rightTop.chatButton, uiRoot, x.toFloat(), y.toFloat())
                        rightTop.chatButton.setSize(element.width, element.height)
                    }
                    "pda" -> {
                        reparent(rightTop.pdaButton, uiRoot, x.toFloat(), y.toFloat())
                        rightTop.pdaButton.setSize(element.width, element.height)
                    }
                    "blessing" -> {
                        reparent(rightTop.blessingButton, uiRoot, x.toFloat(), y.toFloat())
                        rightTop.blessingButton.setSize(element.width, element.height)
                    }
                    "fast_slots" -> {
                        reparent(fastUseGroup, uiRoot, x.toFloat(), y.toFloat())
                        fastUseGroup.setSize(element.width, element.height)
                    }
                    "joystick" -> {
                        // The joystick is not reparented, and its bounds are set in whatever
                        // parent it already has. A null touchpad skips this entry without logging.
                        if (touchpad != null) {
                            touchpad.setBounds(x.toFloat(), y.toFloat(), element.width, element.height)
                        }
                    }
                    "shoot" -> {
                        // Only the position of the shoot pad changes, and the element's width and
                        // height are ignored.
                        reparent(rightDown.shootPadGroup, uiRoot, x.toFloat(), y.toFloat())
                    }
                    else -> {
                        // Widgets with an unknown id stay where they are, and the id is only
                        // logged.
                        Gdx.app.log("HudLayoutApplier", "Unknown HUD id: ${element.id}")
                    }
                }
            } catch (e: Exception) {
                // When an element fails part-way through, its widget keeps whatever was already
                // applied. For example, it may already be moved into uiRoot.
                Gdx.app.error("HudLayoutApplier", "Error applying ${element.id}: ${e.message}")
            }
        }

        try {
            // Reparented widgets are appended to the end of uiRoot's children, so they would draw
            // over the shoot pad. toFront moves it to the end of its parent's children, so it
            // draws last and is hit first. Failures here are silently ignored.
            rightDown.shootPadGroup.toFront()
        } catch (e: Exception) {}
    }

    /**
     * The x and y are in newParent's coordinates. Size is set by the caller after the move.
     */
    private fun reparent(actor: Actor, newParent: Group, x: Float, y: Float) {
        actor.remove()
        actor.setPosition(x, y)
        newParent.addActor(actor)
    }
}
