/*
 * Places a radiation area from the shared field map and draws it with a particle view centred on
 * that spot. Position is read live from fields, and sync merges incoming entries into the same
 * map, so moves show up in the particle view.
 */
package com.belvofen.pzocore.mapobjects.anomalies

import com.belvofen.pzocore.entities.MapObject
import com.belvofen.pzoresources.PzoObject

class Radiation(
    override val id: Int,
    val fields: HashMap<Int, Any>,
    obj: PzoObject
) : MapObject(obj) {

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

    /**
     * Defaults to 150 when the entry is missing or not a number. It is read once, so later syncs
     * do not change the particle circle.
     */
    val radius = (fields[FIELD_RADIUS] as? Number)?.toInt() ?: 150

    init {
        views["radiation_particles"] = RadiationParticlesView(
            worldX = { x },
            worldY = { y },
            scale = { scale },
            radius = radius.toFloat()
        )
    }

    override fun sync(incoming: Map<Int, Any>) {
        fields.putAll(incoming)
    }

    companion object {
        const val TYPE = "Radiation"
        private const val FIELD_STATE = 1
        private const val FIELD_X = 2
        private const val FIELD_Y = 3
        private const val FIELD_RADIUS = 4
    }
}
