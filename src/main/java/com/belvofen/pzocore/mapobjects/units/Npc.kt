/*
 * Models an NPC whose data comes from the server as a map of numbered fields, which sync() turns
 * into a State, a movement angle, a position and a gun type. Each change is mapped to a view key
 * of the form root.<pose>.<direction>, and the key is applied only when it differs from the last
 * one cached. act() moves a walking NPC along its angle between packets. While the NPC is idle or
 * sitting, act() also turns the view toward a nearby hero without touching the server angle.
 * overlayDraw() draws the name and any quest marker above the sprite in a batch pass of its own.
 */
package com.belvofen.pzocore.mapobjects.units

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.g2d.SpriteBatch
import com.badlogic.gdx.graphics.glutils.ShapeRenderer
import com.belvofen.pzocore.entities.MapObject
import com.belvofen.pzocore.game.GameState
import com.belvofen.pzocore.game.HasState
import com.belvofen.pzocore.quests.NpcQuestMarkerKind
import com.belvofen.pzocore.quests.NpcQuestMarkerResolver
import com.belvofen.pzocore.repos.ResourcesRepo
import com.belvofen.pzocore.ui.drawers.Drawers
import com.belvofen.pzocore.utils.Position
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin

/**
 * x and y read and write the fields map passed in here, so that map and this object always agree
 * on position.
 */
class Npc(
    override val id: Int,
    val fields: HashMap<Int, Any>,
    val gameState: GameState
) : MapObject(), HasState<Npc.State> {
    companion object {
        const val TYPE = "Npc"
        /**
         * Integer keys into the fields map; each constant names the value stored under that key.
         */
        private const val FIELD_STATE = 1
        private const val FIELD_X = 2
        private const val FIELD_Y = 3
        private const val FIELD_DIRECTION = 4
        private const val FIELD_SPEED = 5
        private const val FIELD_GUITAR = 6
        private const val FIELD_NAME = 7
        private const val FIELD_CLAN = 8
        private const val FIELD_LIFE = 9
        private const val FIELD_MAXLIFE = 10
        private const val FIELD_SKIN = 11
        private const val FIELD_GUN = 12
        private const val FIELD_RADIATION = 13
        private const val FIELD_HOLOD = 14
        private const val FIELD_GOLOD = 15
        private const val FIELD_ZHAZDA = 16
        private const val FIELD_KROVOTECH = 17

        private const val FIELD_NPC_TYPE = 18

        /** Расстояние до героя в квадрате (если попало — NPC смотрит на героя). */
        private const val FACE_PLAYER_RADIUS2 = 35f * 35f
        /** Слишком близко — не подстраиваем направление. */
        private const val FACE_PLAYER_MIN_DIST2 = 8f * 8f

        /** Сдвиг подписи ника относительно верха спрайта. */
        private const val NAME_LABEL_Y_OFFSET = -8f

        /** Сдвиг значка квеста над подписью ника. */
        private const val QUEST_MARKER_Y_OFFSET = 30f

        /**
         * Turns a state into the pose part of the view key. Reloading and Attack depend on the
         * gun: an unknown gunType keeps "idle". Any state not listed, which here is only Dead,
         * gives an empty pose.
         */
        private fun getState(state: State, gunType: String): String {
            var drawState = "idle"

            when (state) {
                is State.IDLE -> {
                    drawState = "idle"
                }
                is State.Walk -> {
                    drawState = "walk"
                }
                is State.Reloading -> {
                    drawState = when (gunType)  {
                        "pistol" -> "reload_pistol"
                        "machine_gun" -> "reload_automate"
                        "shotgun" -> "reload_shotgun"
                        else -> drawState
                    }
                }
                is State.Attack -> {
                    drawState = when (gunType)  {
                        "pistol" -> "shoot_pistol"
                        "machine_gun" -> "shoot_automate"
                        "shotgun" -> "shoot_shotgun"
                        else -> drawState
                    }
                }
                is State.Sitting -> {
                    drawState = "sitting"
                }
                is State.PlayOnGuitar -> {
                    drawState = "guitar"
                }
                else -> {
                    drawState = ""
                }
            }

            return drawState
        }


        /**
         * Only codes 2 to 9 have a direction name; any other code gives null.
         */
        private fun whatIsDirection(direction: Int): String? {
            return when (direction) {
                2 -> "up"
                3 -> "right"
                4 -> "down"
                5 -> "left"
                6 -> "up_right"
                7 -> "right_down"
                8 -> "left_down"
                9 -> "up_left"
                else -> null
            }
        }

        /**
         * Example: Attack with "shotgun", where Position.detectNapravlenie returns 3, gives
         * "root.shoot_shotgun.right". The call throws if the code has no name in whatIsDirection.
         */
        private fun mapViewsState(state: State, gunType: String, direction: Float): String {
            val state = getState(state, gunType)
            val napravlenie = Position.detectNapravlenie(direction)
            val direction = whatIsDirection(napravlenie)?: throw Exception("Direction not found: $napravlenie")

            return "root.${state}.${direction}"
        }
    }

    override val subjectToPlayerVisionCone = true

    /**
     * Reset to 0 by onUpdatedState on each state change and advanced by act().
     */
    private var stateTime = 0f

    override var beforeState: State = State.IDLE

    override var currentState: State = State.IDLE

    /**
     * The getter casts through Number, so Int or Double values from the server both read as Float,
     * while the setter stores a Float.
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
     * Read once at construction, which throws if the field is missing or not a String; sync()
     * replaces it when a packet carries the gun field.
     */
    var gunType = fields[FIELD_GUN] as String

    /**
     * An angle in radians, since move() passes it to cos and sin, and facing replaces it with an
     * atan2 result.
     */
    var direction = 0f

    /**
     * Key into ResourcesRepo.npcData for name and skin; it is also returned as dialogId.
     */
    val npcType = fields[FIELD_NPC_TYPE] as String
    /**
     * True while the view shows the hero-facing pose instead of the server direction.
     */
    private var localFacingApplied = false

    /**
     * Caches the last key sent to setViewsState, so an unchanged key is not applied again.
     */
    private var lastAppliedViewKey: String? = null

    /** Накопитель времени для пульсации значков квеста. */
    private var markerPulseTime = 0f

    /**
     * sync() runs first so that state, angle and gun come from the fields. It also caches a key,
     * so after obj is chosen the view is forced onto that object directly.
     */
    init {
        sync(fields)
        // A type missing from npcData falls back to "default", which looks up "player_default";
        // the skin "none" leaves the NPC with no object.
        val skin = ResourcesRepo.npcData[npcType]?.skin ?: "default"
        if (skin == "none") {
            obj = null
        } else {
            val newObj = gameState.dynamicObjects["player_$skin"]
            if (obj != newObj) obj = newObj
        }
        val viewKey = mapViewsState(currentState, gunType, direction)
        setViewsState(viewKey, true)
        lastAppliedViewKey = viewKey
    }

    fun getName(): String {
        return ResourcesRepo.npcData[npcType]?.name ?: "none"
    }

    override fun act(delta: Float) {
        stateTime += delta

        markerPulseTime += delta

        // Only Sitting and IDLE face the hero. Walk moves locally so the NPC keeps moving between
        // server packets; the other states do nothing each frame.
        when (val st = currentState) {
            is State.Sitting -> {
                updateLocalFacing()
            }

            is State.IDLE -> {
                updateLocalFacing()
            }

            is State.Walk -> {
                // Движение в текущем направлении.
                move(delta, st.speed, direction)
            }

            is State.Attack, is State.Dead, is State.PlayOnGuitar, is State.Reloading -> {
                // Ничего
            }
        }
    }

    override val dialogId: String get() = npcType

    /**
     * Локально поворачиваем NPC к герою, если тот в радиусе MIN_DIST-RADIUS.
     *
     * Если игрок вышел из радиуса — возвращаем серверное направление
     * ([localFacingApplied] гарантирует, что двигаем view только при реальных изменениях).
     */
    private fun updateLocalFacing() {
        // When there is no hero, the id -1 is looked up; if no Player comes back, player is null
        // and the else branch runs.
        val player = gameState.remoteObjectProcessor.getObject(gameState.hero?.playerId ?: -1) as? Player
        val dx = (player?.x ?: 0f) - x
        val dy = (player?.y ?: 0f) - y
        val distSq = dx * dx + dy * dy

        // Distances stay squared to avoid a square root. Example: a hero 20 units away gives 400,
        // which lies in 64..1225, so the NPC faces the hero. A hero 5 units away gives 25 and is
        // handled as out of range.
        val newState: String = if (player != null && distSq in FACE_PLAYER_MIN_DIST2..FACE_PLAYER_RADIUS2) {
            localFacingApplied = true
            // atan2(dy, dx) is the angle from the NPC to the hero, the same convention that move()
            // uses for direction.
            val faceAngle = atan2(dy.toDouble(), dx.toDouble()).toFloat()
            mapViewsState(currentState, gunType, faceAngle)
        } else {
            // Out of range with no local facing active means the view already shows the server
            // direction, so nothing changes.
            if (!localFacingApplied) return
            localFacingApplied = false
            mapViewsState(currentState, gunType, direction)
        }
        if (newState != lastAppliedViewKey) {
            setViewsState(newState, true)
            lastAppliedViewKey = newState
        }
    }

    /**
     * Example: angle 0, speed 10 and delta 0.5 add 5 to x. Both writes go through the setters into
     * fields.
     */
    fun move(delta: Float, speed: Float, direction: Float) {
        x += cos(direction.toDouble()).toFloat() * speed * delta
        y += sin(direction.toDouble()).toFloat() * speed * delta
    }

    override fun overlayDraw(
        spriteBatch: SpriteBatch,
        shapeRenderer: ShapeRenderer,
        drawers: Drawers
    ) {
        // The caller may be in the middle of a batch. The batch is ended here and begun again at
        // the end, so the overlay gets its own begin/end and the caller's state is restored.
        val wasDrawingSpriteBatch = spriteBatch.isDrawing
        if (wasDrawingSpriteBatch) {
            spriteBatch.end()
        }
        val labelY = y + height + NAME_LABEL_Y_OFFSET
        // An id-based phase offset keeps nearby markers from pulsing in step; for example, id 3
        // adds 1.23.
        val qPulse = markerPulseTime + id * 0.41f
        // The label sits 8 below the sprite top at y + height, and the marker sits 30 above the
        // label.
        val qY = labelY + QUEST_MARKER_Y_OFFSET
        spriteBatch.begin()

        drawers.labelDrawer.draw(spriteBatch, getName(), com.badlogic.gdx.graphics.Color.GREEN, x, labelY)
        // COMPLETABLE draws an amber "!" and AVAILABLE draws a white "?"; any other result draws
        // no marker.
        when (NpcQuestMarkerResolver.markerFor(this, gameState.hero, gameState)) {
            NpcQuestMarkerKind.COMPLETABLE -> {
                drawers.labelDrawer.drawCenteredQuestMarker(
                    spriteBatch,
                    "!",
                    Color(1f, 0.78f, 0.18f, 1f),
                    Color(0.22f, 0.1f, 0.02f, 1f),
                    x,
                    qY,
                    qPulse,
                    1.15f,
                )
            }
            NpcQuestMarkerKind.AVAILABLE -> {
                drawers.labelDrawer.drawCenteredQuestMarker(
                    spriteBatch,
                    "?",
                    Color(0.96f, 0.96f, 0.98f, 1f),
                    Color(0.08f, 0.14f, 0.06f, 1f),
                    x,
                    qY,
                    qPulse,
                    1.1f,
                )
            }
            else -> {}
        }
        spriteBatch.end()
        if (wasDrawingSpriteBatch) {
            spriteBatch.begin()
        }
    }

    //<editor-fold desc="States">

    sealed class State {
        object IDLE : State()

        class Walk(val speed: Float) : State()

        object Sitting : State()

        object Dead : State()

        object Attack : State()

        object Reloading : State()

        class PlayOnGuitar(val guitarId: Int) : State()
    }

    /**
     * Every state listed resets the timer. Sitting falls to else, so its timer keeps counting from
     * the previous state.
     */
    override fun onUpdatedState(beforeState: State, newState: State) {
        when (newState) {
            is State.IDLE -> {
                stateTime = 0f
            }

            is State.Walk -> {
                stateTime = 0f
            }

            is State.Attack -> {
                stateTime = 0f
            }

            is State.Dead -> {
                stateTime = 0f
            }

            is State.PlayOnGuitar -> {
                stateTime = 0f
            }

            is State.Reloading -> {
                stateTime = 0f
            }

            else -> {}
        }
    }

    /**
     * Only keys present in the packet are applied. An unknown state string leaves currentState
     * unchanged. "Move" throws if speed is missing, and "GuitarPlay" throws if the guitar value is
     * not an Int.
     */
    override fun sync(fields: Map<Int, Any>) {
        fields[FIELD_STATE]?.let {
            when (it) {
                "IDLE" -> {
                    setState(State.IDLE)
                }
                "Move" -> {
                    val speed = (fields[FIELD_SPEED] as Number).toFloat()
                    setState(State.Walk(speed))
                }
                "Dead" -> {
                    setState(State.Dead)
                }
                "Sitting" -> {
                    setState(State.Sitting)
                }
                "Attack" -> {
                    setState(State.Attack)
                }
                "Reloading" -> {
                    setState(State.Reloading)
                }
                "GuitarPlay" -> {
                    val guitar = fields[FIELD_GUITAR] as Int
                    setState(State.PlayOnGuitar(guitar))
                }
            }
        }

        fields[FIELD_DIRECTION]?.let {
            direction = (it as Number).toFloat()
        }

        // Writing through the x and y setters stores the values in this NPC's own fields map,
        // which may not be the map passed to sync.
        fields[FIELD_X]?.let {
            x = (it as Number).toFloat()
        }
        fields[FIELD_Y]?.let {
            y = (it as Number).toFloat()
        }

        fields[FIELD_GUN]?.let { gunType = it as String }

        // Свежий пакет: сбрасываем хвост локального facing, дальше решит act().
        localFacingApplied = false
        // A hero-facing key differs from the server key, so a new packet snaps the view back to
        // the server direction until act() turns it again.
        val initialState = mapViewsState(currentState, gunType, direction)
        if (initialState != lastAppliedViewKey) {
            setViewsState(initialState, true)
            lastAppliedViewKey = initialState
        }
    }

    //</editor-fold>

}
