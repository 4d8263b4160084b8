/*
 * Mirrors a server-driven bolt on the map. Its position comes from the shared field map, and a
 * vertical hop and a spin are layered on top for display. sync copies the incoming x and base y,
 * derives the hop height from a 0..1 progress value, then switches between the IDLE and Fly states
 * when a state string arrives. act advances the spin every frame and pushes it through a
 * reflective setRotation call before the base MapObject step.
 */
package com.belvofen.pzocore.mapobjects

import com.belvofen.pzocore.entities.MapObject
import com.belvofen.pzocore.game.HasState
import com.belvofen.pzoresources.PzoObject

import kotlin.math.sin

class Bolt(
    override val id: Int,
    val fields: HashMap<Int, Any>,
    obj: PzoObject
) : MapObject(obj), HasState<Bolt.State> {

    // Горизонталь — по X
    override var x: Float
        get() = (fields[FIELD_X] as Number).toFloat()
        set(v) { fields[FIELD_X] = v }

    // Вертикаль — база плюс короткий "скачок"
    override var y: Float
        get() = baseY + liftY
        set(v) {
            // Setting y stores only the base, and the current lift still adds on read, so a base
            // of 100 with a lift of 38 reads back as 138.
            baseY = v
            fields[FIELD_Y] = v
        }

    private var liftY = 0f          // 0..ARC_H (дуга)
    private val ARC_H = 38f         // высота "скачка"
    private var rotDeg = 0f         // текущий угол поворота

    override var currentState: State = State.IDLE(x, y)
    override var beforeState: State = State.IDLE(x, y)

    init { setState(currentState) }

    private var baseY: Float = (fields[FIELD_Y] as? Number)?.toFloat() ?: 0f

    override fun act(delta: Float) {
        // Крутим вид всегда (быстрее в Fly, плавно в IDLE)
        val spin = if (currentState is State.Fly) 900f else 220f
        // Wraps once past a full turn: 350 + 220 × 0.1 = 372 becomes 12.
        rotDeg = (rotDeg + spin * delta).let { if (it >= 360f) it - 360f else it }
        trySetRotation(rotDeg)
        super.act(delta)
    }

    override fun sync(fields: Map<Int, Any>) {
        fields[FIELD_X]?.let { this.fields[FIELD_X] = (it as Number).toFloat() }
        fields[FIELD_Y]?.let {
            val newY = (it as Number).toFloat()
            this.fields[FIELD_Y] = newY
            baseY = newY
        }
        // t зажимаем в 0..1 для дуги
        val t = (fields[FIELD_T] as? Number)?.toFloat()?.coerceIn(0f, 1f)
        // Every sync recomputes the lift, so an update without a progress value drops the bolt
        // back to its base. t = 0.5 gives the full 38, and t = 0.25 gives about 27.
        liftY = if (t != null) (ARC_H * sin(t * 3.1415927f)) else 0f

        // Смена стейта
        val st = fields[FIELD_STATE] as? String ?: return
        when (st) {
            "Fly" -> {
                val x = (this.fields[FIELD_X] as Number).toFloat()
                val y = baseY
                // Fly updates must carry speed and direction as numbers, or these casts fail.
                val speed = (fields[FIELD_SPEED] as Number).toFloat()
                val dir  = (fields[FIELD_DIR]  as Number).toFloat()
                setState(State.Fly(x, y, speed, dir))
            }
            "IDLE" -> setState(State.IDLE(x, baseY))
        }
    }

    override fun onUpdatedState(beforeState: State, newState: State) {
        setViewsState("Fly", true)
        setViewsState("root.Fly", true)
    }

    /** Вращение через рефлексию: если у объекта есть setRotation(float) — вызываем его. */
    private fun trySetRotation(deg: Float) {
        runCatching {
            // Looks up a public setRotation taking one float on the runtime class. runCatching
            // swallows any lookup or invoke failure.
            val m = javaClass.methods.firstOrNull {
                it.name == "setRotation" && it.parameterTypes.size == 1 &&
                        (it.parameterTypes[0] == java.lang.Float.TYPE ||
                                it.parameterTypes[0] == java.lang.Float::class.java)
            } ?: return
            m.invoke(this, deg)
        }
    }

    companion object {
        const val TYPE = "Bolt"
        const val FIELD_STATE = 1

        // общие ключи полей
        const val FIELD_X = 2
        const val FIELD_Y = 3

        // дуга
        const val FIELD_T = 6       // 0..1 — для "скачка"

        // полёт
        const val FIELD_SPEED = 4
        const val FIELD_DIR = 5
    }
    
    sealed class State {
        data class IDLE(val x: Float, val y: Float) : State()
        data class Fly(val x: Float, val y: Float, val speed: Float, val dirRad: Float) : State()
    }
}
