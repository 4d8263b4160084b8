/*
 * Client-side map object for an Explode/IDLE anomaly that matches Impuls apart from its TYPE
 * string and the explosion sound it plays. Its position is kept in the fields map, and sync turns
 * server fields into a State for setState. onUpdatedState reacts to the transition by moving the
 * object, toggling the "root.hidden" and "root.explode" view states and managing the idle sound
 * under this object's id. act runs a first-frame view warm-up and advances stateTime, and
 * overlayDraw renders the brew pulse effect at x and y.
 */
package com.belvofen.pzocore.mapobjects.anomalies

import com.badlogic.gdx.graphics.g2d.SpriteBatch
import com.badlogic.gdx.graphics.glutils.ShapeRenderer
import com.belvofen.pzocore.entities.MapObject
import com.belvofen.pzocore.game.HasState
import com.belvofen.pzocore.ui.drawers.Drawers
import com.belvofen.pzocore.utils.Sounds
import com.belvofen.pzoresources.PzoObject

class Impuls2(
    override val id: Int,
    val fields: HashMap<Int, Any>,
    obj: PzoObject,
) : MapObject(obj), HasState<Impuls2.State> {
    /**
     * Grows by delta in act and is zeroed on each Explode transition.
     */
    var stateTime = 0f
    private var warmedUp = false
    /**
     * Initializing these states reads x and y, so fields must contain Number values for keys 2 and
     * 3 before construction.
     */
    override var beforeState: State = State.IDLE(x, y)
    override var currentState: State = State.IDLE(x, y)
    private val brewPulse = AnomalyBrewPulseVfx()

    init {
        setState(currentState)
        views["air_distortion"] = AirDistortionParticlesView(
            worldX = { x },
            worldY = { y },
            scale = { scale },
            radius = RADIUS_VISUAL,
            tintR = 1f,
            tintG = 0.92f,
            tintB = 0.62f,
            baseAlpha = 0.29f,
            widthMul = 1f,
            speedMul = 0.65f,
            wobbleMul = 0.55f,
            lifeMul = 1.3f,
            centerOffsetY = 28f,
        )
    }

    /**
     * Reads convert any stored Number to Float; writes from sync and onUpdatedState land in the
     * same map.
     */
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

    fun triggerBrewPulse(success: Boolean) {
        brewPulse.trigger(success)
    }

    override fun overlayDraw(spriteBatch: SpriteBatch, shapeRenderer: ShapeRenderer, drawers: Drawers) {
        brewPulse.draw(spriteBatch, shapeRenderer, x, y)
    }

    override fun act(delta: Float) {
        // On the first frame, toggle the explode state once and leave the views of the current
        // state
        if (!warmedUp) {
            warmedUp = true
            setViewsState("root.explode", true)
            setViewsState("root.explode", false)
            // Picks the views that match whatever state was applied before the first frame.
            setViewsState(if (currentState is State.Explode) "root.explode" else "root.hidden", true)
            views["air_distortion"]?.isVisible = true
        }
        stateTime += delta
        super.act(delta)
    }

    override fun onUpdatedState(beforeState: State, newState: State) {
        when (newState) {
            is State.IDLE -> {
                x = newState.x
                y = newState.y
                setViewsState("root.explode", false)
                setViewsState("root.hidden", true)
                views["air_distortion"]?.isVisible = true
                Sounds.startImpulsIdle(id, 0.38f, x, y)
            }
            is State.Explode -> {
                // Stops the idle sound started under the same id by the IDLE branch before the
                // explosion sound plays.
                Sounds.stopImpulsIdle(id)
                stateTime = 0f
                x = newState.x
                y = newState.y
                setViewsState("root.hidden", false)
                // Turning explode off and then on gives back-to-back Explode states a fresh
                // off-to-on sequence.
                setViewsState("root.explode", false)
                setViewsState("root.explode", true)
                views["air_distortion"]?.isVisible = true
                Sounds.playImpulse2(x, y, 1f)
            }
        }
    }

    override fun sync(fields: Map<Int, Any>) {
        // Without a string state value the whole update is ignored, including any coordinates.
        val st = fields[FIELD_STATE] as? String ?: return
        val ox = fields[FIELD_X]
        if (ox != null) {
            this.fields[FIELD_X] = (ox as Number).toFloat()
        }
        val oy = fields[FIELD_Y]
        // For example {1: "IDLE", 3: 7} keeps x, stores y as 7f and produces IDLE(x, 7f).
        if (oy != null) {
            this.fields[FIELD_Y] = (oy as Number).toFloat()
        }
        val ax = x
        val ay = y
        val newState = when (st) {
            "IDLE" -> State.IDLE(ax, ay)
            "Explode" -> State.Explode(ax, ay)
            else -> return
        }
        setState(newState)
    }

    sealed class State {
        class Explode(val x: Float, val y: Float) : State()
        class IDLE(val x: Float, val y: Float) : State()
    }

    companion object {
        const val TYPE = "Impuls2"

        private const val RADIUS_VISUAL = 85f

        private const val FIELD_STATE = 1
        private const val FIELD_X = 2
        private const val FIELD_Y = 3
    }
}
