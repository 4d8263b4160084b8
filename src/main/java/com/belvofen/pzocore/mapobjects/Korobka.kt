/*
 * Represents a loot box on the map whose position, item id and item type code come from the shared
 * fields map under keys 2, 3, 4 and 5. At construction it builds the contained item through
 * ItemsRepo. It then picks one view state to enable from media and the item's typeItem, and gives
 * every view the same floor depth-sort bias. Its displayed scale shrinks for small loot types, and
 * HasState updates move it by rewriting x and y.
 */
package com.belvofen.pzocore.mapobjects

import com.belvofen.pzocore.entities.MapObject
import com.belvofen.pzocore.game.HasState
import com.belvofen.pzocore.repos.ItemsRepo
import com.belvofen.pzoresources.PzoObject
import com.belvofen.pzoresources.items.AmmoCatalog
import com.belvofen.pzoresources.items.Impl

class Korobka(
    override val id: Int,
    val fields: HashMap<Int, Any>,
    obj: PzoObject
) : MapObject(obj), HasState<Korobka.State> {

    companion object {
        const val TYPE = "Korob"
        private const val FIELD_STATE = 1
        private const val FIELD_X = 2
        private const val FIELD_Y = 3
        private const val FIELD_ITEM_ID = 4
        const val FIELD_ITEM_TYPE = 5

        /** Базовый масштаб ящика при микро-лоте. */
        private const val SMALL_LOOT_SCALE = 0.55f

        /**
         * Смещение сортировки по глубине для лута на полу.
         */
        private const val FLOOR_CONTAINER_DEPTH_SORT_BIAS = 280f

        /**
         * Типы лута, которые считаем «маленькими» предметами; для них ящик
         * отображается уменьшенным.
         */
        private val SMALL_LOOT_TYPES = setOf(
            "item_ball",
            "item_bear",
            "item_cabel",
            "item_gaika",
            "item_izolenta",
            "item_kaban_legg",
            "item_klemma",
            "item_moh",
            "item_sigar",
            "item_spec",
            "item_truba",
            "item_truba_1",
            "item_vazelin",
            "item_zhiga",
            "item_sticks",
            "item_wood",
            "item_lighter",
            "item_newspaper",
        )
    }

    override val subjectToPlayerVisionCone: Boolean get() = true

    /**
     * The value is recomputed from item on every read. For example, "item_wood" is in
     * SMALL_LOOT_TYPES and yields 0.55, while "item_bint" is not and yields 1.
     */
    override val scale: Float
        get() = if (isSmallLoot()) SMALL_LOOT_SCALE else 1f

    /**
     * The cast is unconditional, so reading fails if key 2 is missing or not a Number. The setter
     * stores a Float, which the getter accepts as a Number.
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
     * Both state fields start as IDLE at the coordinates in fields at construction, so keys 2 and
     * 3 must already be present. These objects are built once and do not follow later x or y
     * writes.
     */
    override var beforeState: State = State.IDLE(x, y)

    override var currentState: State = State.IDLE(x, y)

    /**
     * This is declared above init so that it is already built when init reads its typeItem. Any
     * throwable from the lookup, from createItem, or from a missing or non-String key 5 falls back
     * to "unknown_art". The fallback still casts key 4 to Int, so a missing id fails construction.
     */
    val item: Impl =
        runCatching {
            ItemsRepo.getByCode(fields[FIELD_ITEM_TYPE] as String).createItem(fields[FIELD_ITEM_ID] as Int)
        }.getOrElse {
            ItemsRepo.getByCode("unknown_art").createItem(fields[FIELD_ITEM_ID] as Int)
        }

    /**
     * Sets the same bias on every view now held in views. Both init branches call it only after
     * setViewsState.
     */
    private fun applyFloorContainerDepthBias() {
        views.values.forEach { it.depthSortBias = FLOOR_CONTAINER_DEPTH_SORT_BIAS }
    }

    init {
        // Media with an "@herb" key skip the item mapping and always show plain "root", whatever
        // the id.
        if (obj.media.containsKey("@herb")) {
            setViewsState("root", true)
            applyFloorContainerDepthBias()
        } else {
            val typeItem = item.template.typeItem
            // The ammo check runs before the when, so any id that AmmoCatalog accepts gets
            // "root.loot.ammo". Several artifact codes share one view; for example, "art_inoi_t3"
            // and "art_armor_1" both give "root.art.obereg".
            val rootName = if (AmmoCatalog.isAmmoItemId(typeItem)) {
                "root.loot.ammo"
            } else when (typeItem) {
                "item_ball" -> "root.loot.ball"
                "item_bear" -> "root.loot.bear"
                "item_bint" -> "root.loot.bint"
                "item_chip" -> "root.loot.chip"
                "item_fuel" -> "root.loot.fuel"
                "item_spec" -> "root.loot.spec"
                "item_wire" -> "root.loot.wire"
                "item_baton" -> "root.loot.baton"
                "item_cabel" -> "root.loot.cabel"
                "item_fangs" -> "root.loot.fangs"
                "item_flask" -> "root.loot.flask"
                "item_gaika" -> "root.loot.gaika"
                "item_sigar" -> "root.loot.sigar"
                "item_truba" -> "root.loot.truba"
                "art_electra" -> "root.art.iskra"
                "item_zhiga" -> "root.loot.zhiga"

                "item_battery" -> "root.loot.battery"
                "item_izolenta" -> "root.loot.izolenta"
                "item_fangs_max" -> "root.loot.fangs_max"
                "item_kaban_legg" -> "root.loot.kaban_legg"
                "art_mgla" -> "root.art.mgla"
                "item_lighter" -> "root.loot.lighter"
                "item_vazelin" -> "root.loot.vazelin"
                "art_armor_1" -> "root.art.obereg"
                "art_armor_2" -> "root.art.obereg"
                "art_armor_4" -> "root.art.obereg"
                "item_pzo_token" -> "root.loot.pzo_token"
                "art_koleso_t1_2" -> "root.art.veter"
                "art_koleso_t2_1" -> "root.art.veter"
                "art_koleso_t4_4" -> "root.art.veter"
                "item_injection" -> "root.loot.injection"
                "item_klemma" -> "root.loot.klemma"
                "item_needle" -> "root.loot.needle"
                "item_newspaper" -> "root.loot.newspaper"
                "item_sticks" -> "root.loot.sticks"
                "item_zombie_hand" -> "root.loot.zombie_hand"
                "art_blood_1" -> "root.art.blood"
                "art_blood_2" -> "root.art.blood"
                "art_blood_4" -> "root.art.blood"
                "art_zaryad_t1_2" -> "root.art.iskra"
                "art_zaryad_t2_1" -> "root.art.iskra"
                "art_zaryad_t4_4" -> "root.art.iskra"
                "art_koleso_t3" -> "root.art.veter"
                "item_conserve" -> "root.loot.conserve"
                "item_obrez_tikhiy" -> "root.loot.obrez_tikhiy"
                "item_resistor" -> "root.loot.resistor"
                "art_veter_1" -> "root.art.veter"
                "art_veter_2" -> "root.art.veter"
                "art_veter_4" -> "root.art.veter"
                "art_inoi_t1_2" -> "root.art.obereg"
                "art_inoi_t2_1" -> "root.art.obereg"
                "art_inoi_t4_4" -> "root.art.obereg"
                "item_battery_full" -> "root.battery.full"
                "item_battery_empty" -> "root.battery.empty"
                "art_rubin_t3" -> "root.art.blood"
                "art_armor" -> "root.art.obereg"
                "art_blood" -> "root.art.blood"
                "art_heart" -> "root.art.heart"
                "art_veter" -> "root.art.veter"
                "item_display" -> "root.loot.display"
                "art_potok_t3" -> "root.art.veter"
                "art_heart_1" -> "root.art.heart"
                "art_heart_2" -> "root.art.heart"
                "art_heart_4" -> "root.art.heart"
                "art_shield_t3" -> "root.art.mgla"
                "item_speaker" -> "root.loot.speaker"
                "item_rad_injection" -> "root.loot.rad_injection"
                "item_moh" -> "root.loot.moh"
                "item_electronic_board" -> "root.loot.electronic_board"
                "art_rubin_t1_2" -> "root.art.blood"
                "art_rubin_t2_1" -> "root.art.blood"
                "art_rubin_t4_4" -> "root.art.blood"
                "item_capacitor" -> "root.loot.capacitor"
                "item_dog_wear" -> "root.loot.dog_wear"
                "art_zaryad_t3" -> "root.art.iskra"
                "art_inoi_t3" -> "root.art.obereg"
                "item_binoculars" -> "root.loot.binoculars"
                "item_medicine_chest" -> "root.loot.medicine_chest"
                "item_transistor" -> "root.loot.transistor"
                "item_truba_1" -> "root.loot.truba_1"
                "art_potok_t1_2" -> "root.art.veter"
                "art_potok_t2_1" -> "root.art.veter"
                "art_potok_t4_4" -> "root.art.veter"
                "art_shield_t1_2" -> "root.art.mgla"
                "art_shield_t2_1" -> "root.art.mgla"
                "art_shield_t4_4" -> "root.art.mgla"
                else -> "root"
            }.let {
                // The infix `and` binds tighter than `==`, so this tests (id and 1) == 0. An
                // unmapped item with id 6 shows "root.alt" and one with id 7 shows "root". Mapped
                // names pass through unchanged.
                if (it == "root" && id and 1 == 0) {
                    "root.alt"
                } else {
                    it
                }
            }
            setViewsState(rootName, true)
            applyFloorContainerDepthBias()
        }
    }

    /**
     * Moves the box by writing the IDLE coordinates through the x and y setters, which store them
     * in fields.
     */
    override fun onUpdatedState(beforeState: State, newState: State) {
        if (newState is State.IDLE) {
            x = newState.x
            y = newState.y
        }
    }

    /**
     * Compares typeItem exactly against the set, so codes such as "item_bint" or any ammo id count
     * as not small.
     */
    private fun isSmallLoot(): Boolean {
        return item.template.typeItem in SMALL_LOOT_TYPES
    }

    /**
     * Returns true whatever item the box holds.
     */
    override fun isTakeTarget(): Boolean {
        return true
    }

    /**
     * IDLE is the only variant; it carries the coordinates that onUpdatedState applies.
     */
    sealed class State {
        class IDLE(val x: Float, val y: Float) : State()
    }

}
