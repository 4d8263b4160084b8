/*
 * Plays the click sound and then runs the supplied onClick lambda, once for each scene2d change
 * event the watched actor fires.
 */
package com.belvofen.pzocore.ui.dialogs.dialogs.pda

import com.badlogic.gdx.scenes.scene2d.Actor
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener
import com.belvofen.pzocore.utils.Sounds

class MapZoomChangeListener internal constructor(
    private val onClick: () -> Unit,
) : ChangeListener() {
    override fun changed(event: ChangeEvent?, actor: Actor?) {
        Sounds.playClick()
        onClick()
    }
}
