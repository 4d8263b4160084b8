/*
 * Holds an id-to-Disposable map for one map object; act performs no work.
 */
package com.belvofen.pzocore.processors

import com.badlogic.gdx.utils.Disposable
import com.belvofen.pzocore.entities.MapObject

class SoundProcessor(mapObject: MapObject) {
    private val audioMixer = hashMapOf<Int, Disposable>()

    fun act(cx: Float, cy: Float) {
    }

}
