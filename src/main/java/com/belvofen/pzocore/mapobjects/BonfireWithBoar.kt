/*
 * Wraps a map object whose coordinates live in the shared fields map under keys 2 and 3. Any
 * stored Number is read back as a Float, and writes store a Float. Construction switches on the
 * "root" view state.
 */
package com.belvofen.pzocore.mapobjects

import com.belvofen.pzocore.entities.MapObject
import com.belvofen.pzoresources.PzoObject

class BonfireWithBoar(
    override val id: Int,
    val fields: HashMap<Int, Any>,
    obj: PzoObject
) : MapObject(obj) {

    companion object {
        const val TYPE = "BonfireWithBoar"
        private const val FIELD_STATE = 1
        private const val FIELD_X = 2
        private const val FIELD_Y = 3
    }

    override var x: Float
        get() = (fields[FIELD_X] as Number).toFloat()
        set(value) {
            fields[FIELD_X] = value
        }

    override var y: Float
        get() = (fields[FIELD_Y] as Number).toFloat()
        set(value) {
            fields[FIELD_Y] = value
        }

    init {
        setViewsState("root", true)
    }

}
