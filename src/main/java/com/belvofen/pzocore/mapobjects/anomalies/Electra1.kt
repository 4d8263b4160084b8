/*
 * Electra1 is a map object whose position and state are kept in a shared field map. sync reads a
 * state name and coordinates from incoming fields and passes a matching State to setState.
 * onUpdatedState then stores the coordinates and switches the "root.explode" and "root.hidden"
 * views, and on Explode it also plays the Electra sound. The init block attaches a haze particle
 * view that follows x and y.
 */
package com.belvofen.pzocore.mapobjects.anomalies

import com.belvofen.pzocore.entities.MapObject
import com.belvofen.pzocore.game.HasState
import com.belvofen.pzocore.utils.Rand
import com.belvofen.pzocore.utils.Sounds
import com.belvofen.pzoresources.PzoObject

class Electra1(
    override val id: Int,
    val fields: HashMap<Int, Any>,
    obj: PzoObject,
) : MapObject(obj), HasState<Electra1.State> {
    sealed class State {
        class IDLE(val x: Float, val y: Float) : State() {
        }

        class Explode(val x: Float, val y: Float) : State() {

        }
    }

    companion object {
        const val TYPE = "Electra1"
        private const val FIELD_STATE = 1
        private const val FIELD_X = 2
        private const val FIELD_Y = 3
        private const val RADIUS_VISUAL = 50f
    }

    /**
     * Both initializers read x and y from fields, so fields must already hold numeric entries at
     * keys 2 and 3, or construction fails on the !! getters.
     */
    override var beforeState: State = State.IDLE(x, y)
    override var currentState: State = State.IDLE(x,y)


    /**
     * The setter writes the value back into the same fields map that was passed in, so every state
     * change updates that map.
     */
    override var x: Float
        get() {
            return (fields[FIELD_X]!! as Number).toFloat()
        }
        set(value) {
            fields[FIELD_X] = value
        }

    override var y: Float
        get() {
            return (fields[FIELD_Y]!! as Number).toFloat()
        }
        set(value) {
            fields[FIELD_Y] = value
        }

    private val rotate = Rand.getIntRnd(0, 355).toFloat()
    private var warmedUp = false

    /**
     * The toggles run at most once per instance: explode is switched on and then off, and
     * root.hidden is set, which leaves the views in their idle look.
     */
    private fun warmUpViews() {
        if (warmedUp) return
        warmedUp = true
        setViewsState("root.explode", true)
        setViewsState("root.explode", false)
        setViewsState("root.hidden", true)
    }

    override fun onUpdatedState(beforeState: State, newState: State) {
        warmUpViews()
        if (newState is State.IDLE) {
            x = newState.x
            y = newState.y

            setViewsState("root.explode", false)
            setViewsState("root.hidden", true)
            views["air_distortion"]?.isVisible = true
        } else if (newState is State.Explode) {
            x = newState.x
            y = newState.y
            Sounds.playElectra(x, y)

            setViewsState("root.hidden", false)

            // Сбросить и снова включить взрыв, чтобы анимация началась заново.
            setViewsState("root.explode", false)
            setViewsState("root.explode", true)

            views["air_distortion"]?.isVisible = true
        }
    }

    override fun sync(fields: Map<Int, Any>) {
        // A missing or mistyped field aborts the sync with no change. State strings other than
        // IDLE and Explode are ignored.
        val stateStr = fields[FIELD_STATE] as? String ?: return
        val x = (fields[FIELD_X] as? Number)?.toFloat() ?: return
        val y = (fields[FIELD_Y] as? Number)?.toFloat() ?: return

        if (stateStr == "IDLE") {
            setState(State.IDLE(x, y))
        } else if (stateStr == "Explode") {
            setState(State.Explode(x, y))
        }
    }

    init {
        setState(currentState)
        warmUpViews()
        // The position lambdas are read on every draw, so the haze follows later changes to x and
        // y. The positional arguments give radius 50, a blue tint (0.55, 0.78, 1), base alpha 0.3,
        // width 1 and speed 1.5. This view is only added here, after setState, which is why
        // onUpdatedState reaches it with safe calls.
        views["air_distortion"] = AirDistortionParticlesView(
            { x }, { y }, { scale },
            RADIUS_VISUAL, 0.55f, 0.78f, 1f, 0.3f,
            1f, 1.5f,
            lifeMul = 1.3f, centerOffsetY = 14f
        )
    }
}
