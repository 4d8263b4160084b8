/*
 * Fire anomaly that switches between idle and exploding and turns each state into view flags, fire
 * sound and a distortion effect. Position lives in the shared fields map (keys 2 and 3), so x and
 * y read and write that map directly. sync builds a State from the state string and coordinates it
 * receives and passes it to setState. onUpdatedState copies the state's coordinates back into the
 * map and switches the views. The brew pulse is drawn separately, as an overlay on top.
 */
package com.belvofen.pzocore.mapobjects.anomalies

import com.badlogic.gdx.graphics.g2d.SpriteBatch
import com.badlogic.gdx.graphics.glutils.ShapeRenderer
import com.belvofen.pzocore.entities.MapObject
import com.belvofen.pzocore.game.HasState
import com.belvofen.pzocore.ui.drawers.Drawers
import com.belvofen.pzocore.utils.Sounds
import com.belvofen.pzoresources.PzoObject

class Fire1(override val id: Int, val fields : HashMap<Int,Any>, obj: PzoObject) : MapObject(obj), HasState<Fire1.State> {
    companion object {
    	const val TYPE = "Fire1"
        private const val FIELD_STATE = 1
        private const val FIELD_X = 2
        private const val FIELD_Y = 3
        private const val RADIUS_VISUAL = 68f
    }

    /**
     * The getter casts without a check, so a missing or non-numeric entry throws; the setter
     * stores the Float back into the same map.
     */
    override var x: Float
        get() = (fields[FIELD_X] as Number).toFloat()
        set(value) { fields[FIELD_X] = value }
    override var y: Float
        get() = (fields[FIELD_Y] as Number).toFloat()
        set(value) { fields[FIELD_Y] = value }
    /**
     * Both states read the map coordinates at construction, so keys 2 and 3 must already be
     * present in fields.
     */
    override var beforeState : State = State.IDLE(x, y)
    override var currentState: State = State.IDLE(x, y)

    private val brewPulse = AnomalyBrewPulseVfx()

    /**
     * Makes warmUpViews run only once, although init and every onUpdatedState call it.
     */
    private var warmedUp = false

    fun triggerBrewPulse(success: Boolean) {
        brewPulse.trigger(success)
    }

    init {
        setState(currentState)
        warmUpViews()
        // The lambdas read x, y and scale on each call, so the distortion follows the anomaly
        // without being rebuilt.
        views["air_distortion"] = AirDistortionParticlesView(
            { x },
            { y },
            { scale },
            radius = RADIUS_VISUAL,
            tintR = 1.0f,
            tintG = 0.5f,
            tintB = 0.22f,
            baseAlpha = 0.3f,
            widthMul = 0.62f,
            speedMul = 0.65f,
            wobbleMul = 0.55f,
            lifeMul = 1.4f,
            centerOffsetY = 14f
        )
    }

    // Импульс варки рисуется поверх всех слоёв через overlayDraw.
    override fun overlayDraw(
        spriteBatch: SpriteBatch,
        shapeRenderer: ShapeRenderer,
        drawers: Drawers
    ) {
        brewPulse.draw(spriteBatch, shapeRenderer, x, y)
    }

    /**
     * Switches the explode flag on and then off, and leaves hidden on, which is the same look as
     * the idle branch.
     */
    private fun warmUpViews() {
        if (warmedUp) return
        warmedUp = true
        // Прогреваем графы анимаций.
        setViewsState("root.explode", true)
        setViewsState("root.explode", false)
        setViewsState("root.hidden", true)
    }

    override fun onUpdatedState(beforeState: State, newState: State) {
        warmUpViews()
        when (newState) {
            is State.IDLE -> {
                x = newState.x
                y = newState.y
                Sounds.stopAnoFire()
                setViewsState("root.explode", false)
                setViewsState("root.hidden", true)
                // В покое показываем только воздушное искажение.
                views["air_distortion"]?.apply {
                    isVisible = true
                }
            }
            is State.Explode -> {
                x = newState.x
                y = newState.y
                Sounds.playAnoFire(x, y, volume = 0.85f)
                setViewsState("root.hidden", false)
                // Clears and then sets the explode flag, so an Explode that follows another
                // Explode still toggles the flag instead of leaving it unchanged.
                setViewsState("root.explode", false)
                setViewsState("root.explode", true)
                views["air_distortion"]?.apply {
                    // Во время взрыва искажение остаётся активным вокруг центра огня.
                    isVisible = true
                }
            }
        }
    }

    override fun sync(fields: Map<Int, Any>) {
        // If any of the three entries is missing or has the wrong type, sync returns and nothing
        // changes. A state string other than "IDLE" or "Explode" is also ignored.
        val ts = fields[FIELD_STATE] as? String ?: return
        val x  = (fields[FIELD_X] as? Number)?.toFloat() ?: return
        val y  = (fields[FIELD_Y] as? Number)?.toFloat() ?: return

        when (ts) {
            "IDLE" -> setState(State.IDLE(x, y))
            "Explode" -> setState(State.Explode(x, y))
        }
    }
    /**
     * Each state carries its own coordinates, so one state change also moves the anomaly through
     * onUpdatedState.
     */
    sealed class State {
        class Explode(val x: Float, val y: Float) : State()
        class IDLE(val x: Float, val y: Float) : State()
    }
}
