/*
 * Models a map door whose position, life and open or closed state live in an integer-keyed field
 * map. sync merges updates into that map, refreshes life and calls setState when a state string
 * arrives. onUpdatedState then shows the normal or highlighted views for Closed, or hides every
 * view for Open. While closed, act highlights the door when the hero's player is near, and
 * overlayDraw draws a health bar. An open door is no attack target and draws nothing.
 */
package com.belvofen.pzocore.mapobjects.units

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.g2d.SpriteBatch
import com.badlogic.gdx.graphics.glutils.ShapeRenderer
import com.belvofen.pzocore.entities.Life
import com.belvofen.pzocore.entities.MapObject
import com.belvofen.pzocore.game.EventBus
import com.belvofen.pzocore.game.GameState
import com.belvofen.pzocore.game.HasState
import com.belvofen.pzocore.ui.drawers.Drawers
import com.belvofen.pzoresources.PzoObject
import kotlin.math.hypot

class Door(override val id: Int, private val fields: HashMap<Int, Any>, obj: PzoObject, private val gameState: GameState) : MapObject(obj), HasState<Door.State>, EventBus {

    /**
     * Holds the last proximity result. Views are switched only when it changes, and onUpdatedState
     * reuses it to pick the view when the door closes again.
     */
    private var wasActive = false

    override var beforeState: State = State.Closed
    override var currentState: State = State.Closed

    val life: Life = Life().apply {
        // as? Number accepts Int, Float or Double; a missing or non-numeric entry falls back to
        // 1000.
        this.life = (fields[FIELD_LIFE] as? Number)?.toFloat() ?: 1000f
        this.maxLife = (fields[FIELD_MAXLIFE] as? Number)?.toFloat() ?: 1000f
    }

    init {
        setViewsState("root.normal", true)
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

    override fun isAttackTarget(): Boolean {
        return currentState !is State.Open
    }

    override fun act(delta: Float) {
        if (currentState is State.Open) {
            super.act(delta)
            return
        }
        // Highlight the closed door while the local player stands close to it
        val hero = gameState.hero?.playerId?.let { gameState.remoteObjectProcessor.getObject(it) } as? Player
        // The distance check is inclusive: a hero offset by (84, 112) is exactly 140 away and
        // counts as near.
        val isActive = hero != null && hypot((hero.x - x).toDouble(), (hero.y - y).toDouble()) <= PROXIMITY_RADIUS
        if (isActive != wasActive) {
            wasActive = isActive
            setViewsState(if (isActive) "root.active" else "root.normal", true)
        }
        super.act(delta)
    }

    override fun overlayDraw(spriteBatch: SpriteBatch, shapeRenderer: ShapeRenderer, drawers: Drawers) {
        if (currentState is State.Open) {
            return
        }
        // The bar sits 96 units above the door's y; with life 250 and maxLife 1000 the hpFraction
        // is 0.25.
        drawers.healthDrawer.drawZombixMobHud(
            shapeRenderer = shapeRenderer,
            spriteBatch = spriteBatch,
            labelDrawer = drawers.labelDrawer,
            anchorX = x,
            barBottomY = y + 96f,
            levelText = "",
            hpFraction = life.life / life.maxLife,
            levelRingColor = Color(0.82f, 0.52f, 0.16f, 1f),
            showDoorIcon = true
        )
    }

    override fun onUpdatedState(beforeState: State, newState: State) {
        if (newState is State.Closed) {
            // Closing restores whichever view matches the last proximity result rather than always
            // the normal one.
            setViewsState(if (wasActive) "root.active" else "root.normal", false)
        } else if (newState is State.Open) {
            isVisibleAll(false)
        }
    }

    private fun isVisibleAll(visible: Boolean) {
        views.forEach { view ->
            view.value.isVisible = visible
        }
    }

    override fun sync(updateFields: Map<Int, Any>) {
        updateFields.forEach { (key, value) ->
            fields.set(key, value)
        }
        // Life is read from the merged map, not from updateFields, so stored values are reapplied
        // even when this update omits them.
        fields[FIELD_LIFE]?.let { life.life = (it as Number).toFloat() }
        fields[FIELD_MAXLIFE]?.let { life.maxLife = (it as Number).toFloat() }
        // Only a state string in this update triggers setState; an absent key or any other string
        // leaves the state unchanged.
        when (updateFields[FIELD_STATE] as String?) {
            "Closed" -> setState(State.Closed)
            "Open" -> setState(State.Open)
        }
    }

    override fun onEvent(event: EventBus.Event) {
    }

    companion object {
        const val TYPE = "Door"
        const val FIELD_STATE = 1
        const val FIELD_X = 2
        const val FIELD_Y = 3
        private const val PROXIMITY_RADIUS = 140f
        const val FIELD_LIFE = 9
        const val FIELD_MAXLIFE = 10
        const val FIELD_VERTICAL = 11
    }

    sealed class State {
        object Closed : State()
        object Open : State()
    }
}
