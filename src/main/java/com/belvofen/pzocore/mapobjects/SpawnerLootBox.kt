/*
 * SpawnerLootBox is a loot container on the map that keeps all of its data in the mutable `fields`
 * map, keyed by small integer ids. Position comes from keys 2 and 3, and the visual style comes
 * from key 4. The style decides the sprite view state, the draw scale, the depth-sort bias, the
 * container title and the search label. The view state and the bias are applied once in `init` and
 * again after every `sync`, so a style change that arrives later swaps the sprite. State changes
 * carry only a position, which `onUpdatedState` writes back into `fields`.
 */
package com.belvofen.pzocore.mapobjects

import com.belvofen.pzocore.entities.MapObject
import com.belvofen.pzocore.game.HasState
import com.belvofen.pzoresources.PzoObject

// Лут-контейнер (спавнер) на карте
class SpawnerLootBox(override val id: Int, val fields: HashMap<Int, Any>, obj: PzoObject) : MapObject(obj), HasState<SpawnerLootBox.State> {

    override val subjectToPlayerVisionCone = true

    /**
     * The getter accepts any Number, so an Int sent over the network still reads as a Float. It
     * casts without a null check, so keys 2 and 3 must be present before construction, because
     * `beforeState` and `currentState` read x and y while the object is being built.
     */
    override var x: Float
        get() = (fields[FIELD_X] as Number).toFloat()
        set(value) { fields[FIELD_X] = value }
    override var y: Float
        get() = (fields[FIELD_Y] as Number).toFloat()
        set(value) { fields[FIELD_Y] = value }

    /**
     * Both states start as IDLE at the construction-time position.
     */
    override var beforeState: State = State.IDLE(x, y)
    override var currentState: State = State.IDLE(x, y)

    /**
     * A missing or non-numeric value at key 4 reads as 0. Values above 18 pass through unchanged
     * and land in the `else` branch of every `when` below.
     */
    val visualStyle: Int get() = (fields[FIELD_VISUAL] as? Number)?.toInt() ?: VISUAL_DEFAULT

    init {
        applyLootVisual()
    }

    override fun sync(fields: Map<Int, Any>) {
        // Incoming keys overwrite existing ones, and keys that are absent from the update are
        // kept.
        fields.forEach { this.fields[it.key] = it.value }
        // The visual is re-applied so that a new value at key 4 takes effect immediately.
        applyLootVisual()
    }

    /**
     * Each known style turns on its own view state, and style 0 or any unknown style falls back to
     * a plain box. The depth bias is set afterwards and goes on every entry in `views`.
     */
    private fun applyLootVisual() {
        when (visualStyle) {
            VISUAL_MOB_LOOT_PILE -> setViewsState("root.loot.mob", true)
            VISUAL_BANDIT_CRATE -> setViewsState("root.loot.bandit", true)
            VISUAL_SHKAF -> setViewsState("root.loot.shkaf", true)
            VISUAL_HOLOD -> setViewsState("root.loot.holod", true)
            VISUAL_TUMBA -> setViewsState("root.loot.tumba", true)
            VISUAL_GUNSHKAF -> setViewsState("root.loot.gunshkaf", true)
            VISUAL_PODVAL_SHELF_1 -> setViewsState("root.loot.podval_shelf_1", true)
            VISUAL_PODVAL_SHELF_2 -> setViewsState("root.loot.podval_shelf_2", true)
            VISUAL_PODVAL_SHELF_3 -> setViewsState("root.loot.podval_shelf_3", true)
            VISUAL_PODVAL_SHELF_4 -> setViewsState("root.loot.podval_shelf_4", true)
            VISUAL_PODVAL_SHELF_5 -> setViewsState("root.loot.podval_shelf_5", true)
            VISUAL_PODVAL_SHELF_6 -> setViewsState("root.loot.podval_shelf_6", true)
            VISUAL_PODVAL_CRATE_1 -> setViewsState("root.loot.podval_crate_1", true)
            VISUAL_PODVAL_BOX_1 -> setViewsState("root.loot.podval_box_1", true)
            VISUAL_PODVAL_BOX_2 -> setViewsState("root.loot.podval_box_2", true)
            VISUAL_SEIF -> setViewsState("root.loot.seif", true)
            VISUAL_ARMOR_SHKAF -> setViewsState("root.loot.armor_shkaf", true)
            VISUAL_TUNNEL_CRATE -> setViewsState("root.loot.tunnel_crate", true)
            // 0/неизвестно — коробка, вариант спрайта по чётности id
            else -> setViewsState(if ((id and 1) == 0) "root.alt" else "root", true)
        }
        applyFloorContainerDepthBias()
    }

    /**
     * Basement furniture is checked first, then other furniture, then everything else. For
     * example, style 0 gets 280, while style 3 or style 7 gets 0. Both furniture constants are
     * currently 0, so the first two branches give the same bias.
     */
    private fun applyFloorContainerDepthBias() {
        val bias = when {
            isPodvalFurniture() -> PODVAL_FURNITURE_DEPTH_SORT_BIAS
            isFurniture -> FURNITURE_DEPTH_SORT_BIAS
            else -> FLOOR_CONTAINER_DEPTH_SORT_BIAS
        }
        views.values.forEach { it.depthSortBias = bias }
    }

    private fun isPodvalFurniture(): Boolean = when (visualStyle) {
        VISUAL_PODVAL_SHELF_1,
        VISUAL_PODVAL_SHELF_2,
        VISUAL_PODVAL_SHELF_3,
        VISUAL_PODVAL_SHELF_4,
        VISUAL_PODVAL_SHELF_5,
        VISUAL_PODVAL_SHELF_6,
        VISUAL_PODVAL_CRATE_1,
        VISUAL_PODVAL_BOX_1,
        VISUAL_PODVAL_BOX_2,
        -> true
        // The gun cabinet and the safe count as basement furniture only inside the box x 0..960
        // and y 450..980, bounds included. A safe at (500, 600) matches, and one at (1000, 600)
        // does not.
        VISUAL_GUNSHKAF, VISUAL_SEIF -> x in 0f..960f && y in 450f..980f
        else -> false
    }

    /**
     * Every furniture style draws at 1.0, the mob pile at 1.0 and the bandit backpack at 1.12.
     * Style 0 and the tunnel crate (18) fall to the box scale of 1.35.
     */
    override val scale: Float
        get() = when (visualStyle) {
            VISUAL_MOB_LOOT_PILE -> MOB_LOOT_SCALE
            VISUAL_BANDIT_CRATE -> BANDIT_CRATE_SCALE
            VISUAL_PODVAL_SHELF_1,
            VISUAL_PODVAL_SHELF_2,
            VISUAL_PODVAL_SHELF_3,
            VISUAL_PODVAL_SHELF_4,
            VISUAL_PODVAL_SHELF_5,
            VISUAL_PODVAL_SHELF_6,
            VISUAL_PODVAL_CRATE_1,
            -> FURNITURE_SCALE
            VISUAL_PODVAL_BOX_1, VISUAL_PODVAL_BOX_2 -> FURNITURE_SCALE
            VISUAL_GUNSHKAF -> FURNITURE_SCALE
            VISUAL_SEIF -> FURNITURE_SCALE
            VISUAL_SHKAF, VISUAL_HOLOD, VISUAL_TUMBA -> FURNITURE_SCALE
            VISUAL_ARMOR_SHKAF -> FURNITURE_SCALE
            else -> BOX_SCALE
        }

    /**
     * Covers styles 3 through 17. It excludes the default box (0), the mob pile (1), the backpack
     * (2) and the tunnel crate (18).
     */
    val isFurniture: Boolean
        get() = visualStyle == VISUAL_SHKAF ||
            visualStyle == VISUAL_HOLOD ||
            visualStyle == VISUAL_TUMBA ||
            visualStyle == VISUAL_GUNSHKAF ||
            visualStyle == VISUAL_SEIF ||
            visualStyle == VISUAL_PODVAL_SHELF_1 ||
            visualStyle == VISUAL_PODVAL_SHELF_2 ||
            visualStyle == VISUAL_PODVAL_SHELF_3 ||
            visualStyle == VISUAL_PODVAL_SHELF_4 ||
            visualStyle == VISUAL_PODVAL_SHELF_5 ||
            visualStyle == VISUAL_PODVAL_SHELF_6 ||
            visualStyle == VISUAL_PODVAL_CRATE_1 ||
            visualStyle == VISUAL_PODVAL_BOX_1 ||
            visualStyle == VISUAL_PODVAL_BOX_2 ||
            visualStyle == VISUAL_ARMOR_SHKAF

    /**
     * The tunnel crate shares its title with the basement crate, and style 0 or any unknown style
     * gets the generic box title.
     */
    fun lootContainerTitle(): String = when (visualStyle) {
        VISUAL_MOB_LOOT_PILE -> "Лут"
        VISUAL_BANDIT_CRATE -> "Рюкзак"
        VISUAL_SHKAF -> "Шкаф"
        VISUAL_HOLOD -> "Холодильник"
        VISUAL_TUMBA -> "Тумба"
        VISUAL_GUNSHKAF -> "Оружейка"
        VISUAL_PODVAL_SHELF_1,
        VISUAL_PODVAL_SHELF_2,
        VISUAL_PODVAL_SHELF_3,
        VISUAL_PODVAL_SHELF_4,
        VISUAL_PODVAL_SHELF_5,
        VISUAL_PODVAL_SHELF_6,
        -> "Стеллаж"
        VISUAL_PODVAL_BOX_1 -> "Коробка"
        VISUAL_PODVAL_BOX_2 -> "Коробка"
        VISUAL_PODVAL_CRATE_1, VISUAL_TUNNEL_CRATE -> "Ящик"
        VISUAL_SEIF -> "Сейф"
        VISUAL_ARMOR_SHKAF -> "Шкаф для брони"
        else -> "Короб"
    }

    /**
     * The mob pile and the backpack share one generic label, and the fallback label covers style 0
     * and any unknown style.
     */
    fun lootSearchActionLabel(): String = when (visualStyle) {
        VISUAL_MOB_LOOT_PILE, VISUAL_BANDIT_CRATE -> "ОБЫСКИВАЮ"
        VISUAL_SHKAF -> "ОБЫСКИВАЮ ШКАФ"
        VISUAL_HOLOD -> "ОБЫСКИВАЮ ХОЛОДИЛЬНИК"
        VISUAL_TUMBA -> "ОБЫСКИВАЮ ТУМБУ"
        VISUAL_GUNSHKAF -> "ОБЫСКИВАЮ ОРУЖЕЙКУ"
        VISUAL_PODVAL_SHELF_1,
        VISUAL_PODVAL_SHELF_2,
        VISUAL_PODVAL_SHELF_3,
        VISUAL_PODVAL_SHELF_4,
        VISUAL_PODVAL_SHELF_5,
        VISUAL_PODVAL_SHELF_6,
        -> "ОБЫСКИВАЮ СТЕЛЛАЖ"
        VISUAL_PODVAL_BOX_1, VISUAL_PODVAL_BOX_2 -> "ОБЫСКИВАЮ КОРОБКУ"
        VISUAL_PODVAL_CRATE_1, VISUAL_TUNNEL_CRATE -> "ОБЫСКИВАЮ ЯЩИК"
        VISUAL_SEIF -> "ОБЫСКИВАЮ СЕЙФ"
        VISUAL_ARMOR_SHKAF -> "ОБЫСКИВАЮ ШКАФ ДЛЯ БРОНИ"
        else -> "ОТКРЫВАЮ КОРОБ"
    }

    /**
     * The only state is IDLE, and it carries a target position.
     */
    sealed class State {
        class IDLE(val x: Float, val y: Float) : State()
    }

    /**
     * Writing through the x and y setters stores the new position in `fields`, so later reads and
     * later syncs see the same values.
     */
    override fun onUpdatedState(beforeState: State, newState: State) {
        if (newState is State.IDLE) {
            x = newState.x
            y = newState.y
        }
    }

    override fun isTakeTarget(): Boolean = true

    companion object {
        const val TYPE = "SpawnerLootBox"
        private const val FIELD_X = 2
        private const val FIELD_Y = 3
        private const val FIELD_STATE = 1
        // Визуальный стиль контейнера.
        const val FIELD_VISUAL = 4
        // 0 — обычная коробка; 1 — лутовая куча; 2 — рюкзак;
        // 3 — шкаф; 4 — холодильник; 5 — тумба; 6 — оружейка;
        // 7–12 — стеллажи подвала; 13 — ящик подвала; 14, 15 — коробки подвала; 16 — сейф; 17 — шкаф для брони; 18 — ящик в тоннеле.
        const val VISUAL_DEFAULT = 0
        const val VISUAL_MOB_LOOT_PILE = 1
        const val VISUAL_BANDIT_CRATE = 2
        const val VISUAL_SHKAF = 3
        const val VISUAL_HOLOD = 4
        const val VISUAL_TUMBA = 5
        const val VISUAL_GUNSHKAF = 6
        const val VISUAL_PODVAL_SHELF_1 = 7
        const val VISUAL_PODVAL_SHELF_2 = 8
        const val VISUAL_PODVAL_SHELF_3 = 9
        const val VISUAL_PODVAL_SHELF_4 = 10
        const val VISUAL_PODVAL_SHELF_5 = 11
        const val VISUAL_PODVAL_SHELF_6 = 12
        const val VISUAL_PODVAL_CRATE_1 = 13
        const val VISUAL_PODVAL_BOX_1 = 14
        const val VISUAL_PODVAL_BOX_2 = 15
        const val VISUAL_SEIF = 16
        const val VISUAL_ARMOR_SHKAF = 17
        const val VISUAL_TUNNEL_CRATE = 18
        /**
         * Equals the highest defined style id, 18.
         */
        const val VISUAL_MAX = VISUAL_TUNNEL_CRATE
        /**
         * Style 0, unknown styles and the tunnel crate all draw 35% larger than furniture.
         */
        private const val BOX_SCALE = 1.35f
        private const val FURNITURE_SCALE = 1.0f
        private const val FURNITURE_DEPTH_SORT_BIAS = 0f
        /**
         * Applies to every style that is not furniture (0, 1, 2 and 18).
         */
        private const val FLOOR_CONTAINER_DEPTH_SORT_BIAS = 280f
        private const val PODVAL_FURNITURE_DEPTH_SORT_BIAS = 0f
        private const val MOB_LOOT_SCALE = 1.0f
        private const val BANDIT_CRATE_SCALE = 1.12f
    }
}
