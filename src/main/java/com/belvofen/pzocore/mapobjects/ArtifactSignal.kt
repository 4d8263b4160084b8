/*
 * Wraps a networked map object whose state lives in a mutable map keyed by small integer field
 * ids. x, y and the artifact type are read straight from that map. Grade and owner are parsed once
 * at construction and refreshed by sync only when their keys arrive. It has no backing PzoObject
 * and always reports itself as a take target.
 */
package com.belvofen.pzocore.mapobjects

import com.belvofen.pzocore.entities.MapObject

class ArtifactSignal(
    override val id: Int,
    private val fields: HashMap<Int, Any>
)  : MapObject(null) {

    override var x: Float
        get() = (fields[FIELD_X] as Number).toFloat()
        set(value) { fields[FIELD_X] = value }

    override var y: Float
        get() = (fields[FIELD_Y] as Number).toFloat()
        set(value) { fields[FIELD_Y] = value }

    var grade: Int = parseGrade(fields)
        private set

    var ownerPlayerId: Int? = parseOwner(fields)
        private set

    val artTypeItem: String
        get() = fields[FIELD_ART_TYPE] as? String ?: ""

    /**
     * Only the known keys are merged. The parameter shadows the stored map, so writes go through
     * this.fields.
     */
    override fun sync(fields: Map<Int, Any>) {
        fields[FIELD_X]?.let { this.fields[FIELD_X] = it }
        fields[FIELD_Y]?.let { this.fields[FIELD_Y] = it }
        fields[FIELD_ART_TYPE]?.let { this.fields[FIELD_ART_TYPE] = it }
        fields[FIELD_GRADE]?.let {
            this.fields[FIELD_GRADE] = it
            grade = (it as Number).toInt()
        }
        fields[FIELD_OWNER]?.let {
            this.fields[FIELD_OWNER] = it
            // Negative owner ids become null, so -1 gives null and 3 gives 3.
            ownerPlayerId = parseOwner(this.fields)
        }
    }

    override fun isTakeTarget(): Boolean = true

    companion object {
        const val TYPE = "ArtifactSignal"
        private const val FIELD_STATE = 1
        private const val FIELD_X = 2
        private const val FIELD_Y = 3
        private const val FIELD_ART_TYPE = 4
        private const val FIELD_GRADE = 5
        private const val FIELD_OWNER = 6

        private fun parseGrade(fields: Map<Int, Any>): Int =
            (fields[FIELD_GRADE] as? Number)?.toInt() ?: 1

        private fun parseOwner(fields: Map<Int, Any>): Int? =
            (fields[FIELD_OWNER] as? Number)?.toInt()?.takeIf { it >= 0 }
    }
}
