/*
 * On click, requests a detector scan and hands the reply to a new ScanDetectorResponseCallback for
 * this HUD. super.clicked then runs the base ClickListener handling.
 */
package com.belvofen.pzocore.ui.hud

import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.belvofen.pzocore.entities.Hero

internal class ScanDetectorClickListener(
    private val hero: Hero,
    private val hud: Hud,
) : ClickListener() {
    override fun clicked(event: InputEvent, x: Float, y: Float) {
        hero.scanDetector(ScanDetectorResponseCallback(hud))
        super.clicked(event, x, y)
    }
}
