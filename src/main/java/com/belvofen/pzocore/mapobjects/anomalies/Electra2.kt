/*
 * Models a stationary electric anomaly whose position and state live in the fields map passed to
 * the constructor, keyed by integer ids. sync turns an incoming state name and optional
 * coordinates into a State and hands it to setState. onUpdatedState writes that state's
 * coordinates back, switches the named view groups, and plays a sound for PreExplode. The particle
 * view reads x, y and scale through lambdas, so it follows later position changes.
 */
package com.belvofen.pzocore.mapobjects.anomalies

import com.belvofen.pzocore.entities.MapObject
import com.belvofen.pzocore.game.HasState
import com.belvofen.pzocore.utils.Rand
import com.belvofen.pzocore.utils.Sounds
import com.belvofen.pzoresources.PzoObject

class Electra2(
    override val id: Int,
    val fields: HashMap<Int, Any>,
    obj: PzoObject,
) : MapObject(obj), HasState<Electra2.State> {

    companion object {
        const val TYPE = "Electra2"
        /**
         * Integer keys into fields: FIELD_STATE holds the state name as a String, and FIELD_X and
         * FIELD_Y hold numeric coordinates.
         */
        private const val FIELD_STATE = 1
        private const val FIELD_X = 2
        private const val FIELD_Y = 3

        private const val RADIUS_VISUAL = 50f
    }

    sealed class State {
        class IDLE(val x: Float, val y: Float): State()
        class PreExplode(val x: Float, val y: Float): State()
        class Explode(val x: Float, val y: Float): State()
    }


    /**
     * Reads and writes go straight to the constructor's fields map, so the caller's map is
     * changed; the getter throws if the key is missing or not a Number.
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

    /**
     * Both states start as IDLE at the coordinates already in fields, so FIELD_X and FIELD_Y must
     * be present at construction.
     */
    override var beforeState: State = State.IDLE(x, y)
    override var currentState: State = State.IDLE(x, y)

    private var rotate = 0f
    private var warmedUp = false

    init {
        rotate = Rand.getIntRnd(0, 355).toFloat()
        // Kotlin runs initializers in declaration order, so currentState is already set when it is
        // passed here.
        setState(currentState)

        views["air_distortion"] = AirDistortionParticlesView(
            worldX = { this.x },
            worldY = { this.y },
            scale = { this.scale },
            radius = RADIUS_VISUAL,
            tintR = 0.55f, tintG = 0.78f, tintB = 1.0f,
            baseAlpha = 0.3f,
            widthMul = 1.0f,
            speedMul = 1.5f,
            lifeMul = 1.3f,
            centerOffsetY = 14f
        )
    }


    override fun act(delta: Float) {
        // Runs once on the first frame: toggling each view state on and off before settling on
        // the views of the current state.
        if (!warmedUp) {
            warmedUp = true
            setViewsState("root.preexplode", true)
            setViewsState("root.preexplode", false)
            setViewsState("root.explode", true)
            setViewsState("root.explode", false)
            // After the warm-up toggles, only the group for the current state is switched on, and
            // root.hidden stands for IDLE.
            setViewsState(when (currentState) {
                is State.PreExplode -> "root.preexplode"
                is State.Explode -> "root.explode"
                is State.IDLE -> "root.hidden"
            }, true)
            views["air_distortion"]?.isVisible = true
        }

        super.act(delta)
    }




    override fun onUpdatedState(beforeState: State, newState: State) {
        when (newState) {
            is State.IDLE -> {
                x = newState.x
                y = newState.y

                setViewsState("root.preexplode", false)
                setViewsState("root.explode", false)
                setViewsState("root.hidden", true)
                views["air_distortion"]?.isVisible = true
            }

            is State.PreExplode -> {
                x = newState.x
                y = newState.y
                Sounds.playElectra(x, y)
                setViewsState("root.hidden", false)
                setViewsState("root.explode", false)
                // root.preexplode is switched off before being switched on, so each entry issues
                // both calls even if the group was already on; Explode does the same with
                // root.explode.
                setViewsState("root.preexplode", false)
                setViewsState("root.preexplode", true)
                views["air_distortion"]?.isVisible = true
            }

            is State.Explode -> {
                x = newState.x
                y = newState.y
                setViewsState("root.hidden", false)
                setViewsState("root.preexplode", false)
                setViewsState("root.explode", false)
                setViewsState("root.explode", true)
                views["air_distortion"]?.isVisible = true
            }
        }
    }

    override fun sync(fields: Map<Int, Any>) {
        // A missing or non-String state aborts the whole sync and leaves x and y unchanged; an
        // unrecognised name still updates x and y but sets no state. Example: {1: "Explode", 2:
        // 10, 3: 20} sets x to 10f and y to 20f, then calls setState(State.Explode(10f, 20f)).
        val stateType = fields[FIELD_STATE] as? String ?: return

        // ВАЖНО: обновляем локальные поля x/y, если они пришли
        fields[FIELD_X]?.let { x = (it as Number).toFloat() }
        fields[FIELD_Y]?.let { y = (it as Number).toFloat() }

        when (stateType) {
            "IDLE" -> setState(State.IDLE(x, y))
            "PreExplode" -> setState(State.PreExplode(x, y))
            "Explode" -> setState(State.Explode(x, y))
        }
    }

}
