package com.belvofen.pzocore.ui.hud

import com.badlogic.gdx.scenes.scene2d.ui.Table

/**
 * Верхняя панель HUD, выровненная по правому верхнему краю.
 */
class TopPanel : Table() {

    init {
        // Fills the parent so the right/top alignment is measured against the whole stage or
        // parent area.
        setFillParent(true)
        right().top().pad(10f).pack()
    }
}
