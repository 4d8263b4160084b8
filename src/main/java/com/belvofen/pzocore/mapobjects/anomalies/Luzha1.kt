/*
 * Drives an anomaly that alternates between an idle and an explode state, with a sound and an air
 * distortion effect attached. Its position lives in the shared field map behind the x and y
 * properties. Construction applies the initial idle state, runs the one-time view warm-up and adds
 * the distortion view. That view's lambdas read x, y and scale on every call, so it follows later
 * moves. sync checks the incoming fields and hands a State to setState. onUpdatedState writes the
 * coordinates back, then starts or stops the sound and switches views.
 */
package com.belvofen.pzocore.mapobjects.anomalies

import com.belvofen.pzocore.entities.MapObject
import com.belvofen.pzocore.game.HasState
import com.belvofen.pzocore.utils.Sounds
import com.belvofen.pzoresources.PzoObject

class Luzha1(
    override val id: Int,
    val fields: HashMap<Int, Any>,
    obj: PzoObject
) : MapObject(obj), HasState<Luzha1.State> {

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

    override var beforeState: State = State.IDLE(x, y)
    override var currentState: State = State.IDLE(x, y)

    /** Set once [warmUpViews] has run. */
    private var warmedUp: Boolean = false

    /**
     * warmedUp is declared above this block so its false initializer runs first. If it were
     * declared below, that initializer would run after warmUpViews and reset the flag.
     */
    init {
        setState(currentState)
        warmUpViews()
        views["air_distortion"] = AirDistortionParticlesView(
            worldX = { x },
            worldY = { y },
            scale = { scale },
            radius = RADIUS_VISUAL,
            tintR = 0.55f,
            tintG = 0.72f,
            tintB = 0.32f,
            baseAlpha = 0.29f,
            widthMul = 1.0f,
            speedMul = 1.1f
        )
    }

    /**
     * Runs once: toggles the explode views on and off and shows the hidden views,
     * so the sprites start in their idle look.
     */
    private fun warmUpViews() {
        // The flag turns every later call into a no-op, including the one at the start of
        // onUpdatedState.
        if (warmedUp) return
        warmedUp = true
        setViewsState("root.explode", true)
        setViewsState("root.explode", false)
        setViewsState("root.hidden", true)
    }

    sealed class State {
        class IDLE(val x: Float, val y: Float) : State()
        class Explode(val x: Float, val y: Float) : State()
    }

    override fun onUpdatedState(beforeState: State, newState: State) {
        warmUpViews()
        if (newState is State.IDLE) {
            x = newState.x
            y = newState.y
            Sounds.stopAnoLuzha()
            setViewsState("root.explode", false)
            setViewsState("root.hidden", true)
            views["air_distortion"]?.isVisible = true
        } else if (newState is State.Explode) {
            x = newState.x
            y = newState.y
            Sounds.playAnoLuzha(x, y, 0.88f)
            setViewsState("root.hidden", false)
            // The explode views are switched off before being switched on, so they go from off to
            // on every time the anomaly enters this state.
            setViewsState("root.explode", false)
            setViewsState("root.explode", true)
            views["air_distortion"]?.isVisible = true
        }
    }

    override fun sync(fields: Map<Int, Any>) {
        val stateName = fields[FIELD_STATE] as? String ?: return
        // A missing or non-numeric coordinate, like a missing state name, returns without calling
        // setState.
        val xValue = (fields[FIELD_X] as? Number)?.toFloat() ?: return
        val yValue = (fields[FIELD_Y] as? Number)?.toFloat() ?: return
        if (stateName == "IDLE") {
            setState(State.IDLE(xValue, yValue))
        } else if (stateName == "Explode") {
            setState(State.Explode(xValue, yValue))
        }
    }

    companion object {
        const val TYPE = "Luzha1"
        /** Radius of the air distortion effect. */
        private const val RADIUS_VISUAL = 50f
        private const val FIELD_STATE = 1
        private const val FIELD_X = 2
        private const val FIELD_Y = 3
    }
}
