/*
 * Bottom-left overlay showing the frame rate and the GameState ping. It starts hidden, and its
 * label refreshes each frame only while the panel is visible.
 */
package com.belvofen.pzocore.ui.hud

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.Skin
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.belvofen.pzocore.game.GameState

class DownLeftPanel(skin: Skin, val gameState: GameState) : Table(skin) {

    private val pingLabel: Label = Label("", skin)

    init {
        add(pingLabel)
        pingLabel.setFontScale(.9f)
        setFillParent(true)
        // Because the table fills its parent, this alignment pins the label to the screen's
        // bottom-left corner with 10 units of padding.
        bottom().left().pad(10f).pack()
        isVisible = false
    }

    override fun act(delta: Float) {
        if (isVisible) {
            pingLabel.setText("fps: ${Gdx.graphics.framesPerSecond} ping: ${gameState.getPing()}")
        }
        super.act(delta)
    }
}
