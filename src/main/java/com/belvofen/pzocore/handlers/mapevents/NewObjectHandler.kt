/*
 * Turns the server's new-object responses into client map objects. process accepts only
 * NewObjectResponseBin and branches on its type string. Each branch runs inside
 * gameState.contextCall, builds a field map with toMap, looks up an animation in
 * gameState.dynamicObjects, constructs the object and hands it to
 * gameState.remoteObjectProcessor.queueAdd. Some branches go through addRemote, which first sets
 * nonce to -1, while others queue the object directly. Creature branches also need x and y from
 * fields 2 and 3 and play a spawn sound after queuing.
 */
package com.belvofen.pzocore.handlers.mapevents

import com.belvofen.binco.BincoInterface
import com.belvofen.pzocore.entities.MapObject
import com.belvofen.pzocore.game.GameState
import com.belvofen.pzocore.handlers.ResponseHandler
import com.belvofen.pzocore.mapobjects.ArtifactSignal
import com.belvofen.pzocore.mapobjects.Bolt
import com.belvofen.pzocore.mapobjects.Bonfire
import com.belvofen.pzocore.mapobjects.BonfireWithBoar
import com.belvofen.pzocore.mapobjects.Korobka
import com.belvofen.pzocore.mapobjects.SpawnerLootBox
import com.belvofen.pzocore.mapobjects.StashBox
import com.belvofen.pzocore.mapobjects.anomalies.Electra1
import com.belvofen.pzocore.mapobjects.anomalies.Electra2
import com.belvofen.pzocore.mapobjects.anomalies.ElectraMove
import com.belvofen.pzocore.mapobjects.anomalies.Fire1
import com.belvofen.pzocore.mapobjects.anomalies.FogCloud
import com.belvofen.pzocore.mapobjects.anomalies.Impuls
import com.belvofen.pzocore.mapobjects.anomalies.Impuls2
import com.belvofen.pzocore.mapobjects.anomalies.KisOblako
import com.belvofen.pzocore.mapobjects.anomalies.Lipuchka
import com.belvofen.pzocore.mapobjects.anomalies.Luzha1
import com.belvofen.pzocore.mapobjects.anomalies.Radiation
import com.belvofen.pzocore.mapobjects.units.BossKaban
import com.belvofen.pzocore.mapobjects.units.Dog
import com.belvofen.pzocore.mapobjects.units.Door
import com.belvofen.pzocore.mapobjects.units.Friger
import com.belvofen.pzocore.mapobjects.units.Kaban
import com.belvofen.pzocore.mapobjects.units.Krovosos
import com.belvofen.pzocore.mapobjects.units.Krusa
import com.belvofen.pzocore.mapobjects.units.Terminal
import com.belvofen.pzocore.mapobjects.units.Zombi
import com.belvofen.pzocore.utils.Sounds
import com.belvofen.pzocore.utils.toMap
import com.belvofen.pzoprotocol.states.NewObjectResponseBin
import com.belvofen.pzoresources.PzoObject

/**
 * Wraps the imported List<BincoInterface>.toMap extension. Every branch reads the result with Int
 * keys such as 2, 3, 5, 11, 18 and 21, and casts each value itself, so a missing or wrongly typed
 * entry simply gives null there.
 */
fun toMap(fields: List<BincoInterface>) = fields.toMap()

/**
 * Holds no state of its own. All lookups (dynamicObjects), the creation queue
 * (remoteObjectProcessor) and the deferred execution (contextCall) come from the shared gameState
 * passed in.
 */
class NewObjectHandler(val gameState: GameState) : ResponseHandler {

    // Reads fields 2 and 3 as numbers and converts them to Float. It returns null if either one is
    // absent or not numeric: {2: 10, 3: 4.5} gives (10.0, 4.5), while {2: 10, 3: "a"} gives null.
    // Kaban, BossKaban, Dog, Zombi, Krovosos and Krusa drop the object on null. Bandit only skips
    // its sound.
    private fun mobFieldsXY(fields: Map<*, *>): Pair<Float, Float>? {
        val x = (fields[2] as? Number)?.toFloat() ?: return null
        val y = (fields[3] as? Number)?.toFloat() ?: return null
        return x to y
    }

    /** Объекты с сервера ставятся в очередь с nonce = -1. */
    private fun MapObject.addRemote() {
        // Objects that are queued straight through queueAdd, such as FogCloud, Bonfire, Korobka or
        // Friger, keep whatever nonce their constructor gave them, because only this path
        // overwrites it.
        this.nonce = -1
        gameState.remoteObjectProcessor.queueAdd(this)
    }

    // Nothing is built on the calling thread. Each branch only schedules a lambda through
    // contextCall. A return@contextCall inside that lambda ends just that lambda and abandons the
    // object, usually without any log output.
    override fun process(response: BincoInterface) {
        // Any other response type is ignored without an error.
        if (response !is NewObjectResponseBin) return

        // Type strings must match exactly. "DvigElectra1" creates ElectraMove, "Korob" creates
        // Korobka and "Impulse" creates Impuls. A type with no branch falls into the empty else
        // and nothing is created.
        when(response.type) {
            "FogCloud" -> {
                gameState.contextCall {
                    // If "ano_fog_cloud" is not loaded, the cloud is silently dropped. The same
                    // lookup-or-drop pattern repeats in most branches below.
                    val anim = gameState.dynamicObjects["ano_fog_cloud"] ?: return@contextCall
                    val cloud = FogCloud(response.id, toMap(response.fields), anim)
                    gameState.remoteObjectProcessor.queueAdd(cloud)
                }
            }
            "Radiation" -> {
                gameState.contextCall {
                    val anim = gameState.dynamicObjects["ano_radiation"] ?: return@contextCall
                    val r = Radiation(response.id, toMap(response.fields), anim)
                    gameState.remoteObjectProcessor.queueAdd(r)
                }
            }
            "Lipuchka" -> {
                gameState.contextCall {
                    val anim = gameState.dynamicObjects["ano_lipuchka"] ?: return@contextCall
                    val l = Lipuchka(response.id, toMap(response.fields), anim)
                    gameState.remoteObjectProcessor.queueAdd(l)
                }
            }
            "ArtifactSignal" -> {
                gameState.contextCall {
                    val fields = toMap(response.fields)
                    (fields[2] as? Number)?.toFloat()
                    (fields[3] as? Number)?.toFloat()
                    // fields[4] is used directly as the dynamicObjects key. A non-string value
                    // gives null here and goes straight to the "unknown_art_signal" fallback.
                    val artType = fields[4] as? String
                    var anim: PzoObject? = artType?.let { gameState.dynamicObjects[it] }
                    if (anim == null) {
                        anim = gameState.dynamicObjects["unknown_art_signal"]
                    }
                    if (anim == null) {
                        // Prints at most the first 50 loaded keys to help find a missing
                        // animation.
                        println("CLIENT: art ground anim NOT FOUND for type=$artType (and no unknown_art_signal fallback). keys=${gameState.dynamicObjects.keys.take(50)}")
                    }
                    // Сигнал добавляется и без анимации.
                    val signal = ArtifactSignal(response.id, fields)
                    if (anim != null) {
                        signal.obj = anim
                        // The "root.idle" view state is set only when an animation was attached. A
                        // signal without one is queued with neither obj nor a view state.
                        signal.setViewsState("root.idle", true)
                    }
                    gameState.remoteObjectProcessor.queueAdd(signal)
                }
            }
            "KisOblako" -> {
                gameState.contextCall {
                    val anim = gameState.dynamicObjects["ano_acid_cloud"] ?: return@contextCall
                    val k = KisOblako(response.id, toMap(response.fields), anim)
                    gameState.remoteObjectProcessor.queueAdd(k)
                }
            }
            "Impulse" -> {
                gameState.contextCall {
                    val f = toMap(response.fields)
                    (f[2] as? Number)?.toFloat()
                    (f[3] as? Number)?.toFloat()
                    // The first loaded key of the five wins. If only "ano_impulse2" is present,
                    // Impuls uses it. The Impuls2 branch looks at some of the same keys in a
                    // different order, so both types can end up with the same animation.
                    val anim = gameState.dynamicObjects["ano_impulse"]
                        ?: gameState.dynamicObjects["ano_impulse1"]
                        ?: gameState.dynamicObjects["ano_impulse_1"]
                        ?: gameState.dynamicObjects["ano_impulse2"]
                        ?: gameState.dynamicObjects["ano_impulse_2"] ?: return@contextCall
                    val imp = Impuls(response.id, f, anim)
                    imp.addRemote()
                }
            }
            "Impuls2" -> {
                gameState.contextCall {
                    val f = toMap(response.fields)
                    (f[2] as? Number)?.toFloat()
                    (f[3] as? Number)?.toFloat()
                    // Анимация Impuls2 ищется по нескольким ключам
                    val anim = gameState.dynamicObjects["ano_impulse_2"]
                        ?: gameState.dynamicObjects["ano_impulse2"]
                        ?: gameState.dynamicObjects["ano_impulse_02"]
                        ?: gameState.dynamicObjects["ano_impulse2_serv"] ?: return@contextCall
                    val imp2 = Impuls2(response.id, f, anim)
                    imp2.addRemote()
                }
            }
            "Electra1" -> {
                gameState.contextCall {
                    // Electra1, Electra2, ElectraMove, Luzha1 and Fire1 each need exactly one
                    // animation key and are queued through addRemote with nonce -1.
                    val anim = gameState.dynamicObjects["ano_electra"] ?: return@contextCall
                    val e = Electra1(response.id, toMap(response.fields), anim)
                    e.addRemote()
                }
            }
            "Electra2" -> {
                gameState.contextCall {
                    val anim = gameState.dynamicObjects["ano_electra_2"] ?: return@contextCall
                    val e = Electra2(response.id, toMap(response.fields), anim)
                    e.addRemote()
                }
            }
            "DvigElectra1" -> {
                gameState.contextCall {
                    val anim = gameState.dynamicObjects["ano_electra_move"] ?: return@contextCall
                    val em = ElectraMove(response.id, toMap(response.fields), anim)
                    em.addRemote()
                }
            }
            "Luzha1" -> {
                gameState.contextCall {
                    val anim = gameState.dynamicObjects["ano_luzha"] ?: return@contextCall
                    val l = Luzha1(response.id, toMap(response.fields), anim)
                    l.addRemote()
                }
            }
            "Fire1" -> {
                gameState.contextCall {
                    val anim = gameState.dynamicObjects["ano_fire"] ?: return@contextCall
                    val fireObject = Fire1(response.id, toMap(response.fields), anim)
                    fireObject.addRemote()
                }
            }
            "Bonfire" -> {
                gameState.contextCall {
                    val anim = gameState.dynamicObjects["obj_bonfire"] ?: return@contextCall
                    val bonfire = Bonfire(response.id, toMap(response.fields), anim)
                    gameState.remoteObjectProcessor.queueAdd(bonfire)
                }
            }
            "BonfireWithBoar" -> {
                gameState.contextCall {
                    val anim = gameState.dynamicObjects["obj_bonfire_boar"] ?: return@contextCall
                    val bb = BonfireWithBoar(response.id, toMap(response.fields), anim)
                    gameState.remoteObjectProcessor.queueAdd(bb)
                }
            }
            "Korob" -> {
                // Анимация ящика выбирается по типу предмета из fields[5].
                gameState.contextCall {
                    val fieldsMap = toMap(response.fields)
                    // The type is the empty string when fields[5] is missing or not a String, and
                    // that leads to the else arm below.
                    val forageType = (fieldsMap[5] as? String).orEmpty()
                    // item_wood and item_sticks share "obj_sticks", and item_moh maps to the
                    // generic "obj_korob".
                    val key = when (forageType) {
                        "item_wood" -> "obj_sticks"
                        "item_air_bolotnyy" -> "obj_air"
                        "item_lighter" -> "obj_lighter"
                        "item_kokushnik" -> "obj_kokushnik"
                        "item_sticks" -> "obj_sticks"
                        "item_brusnika" -> "obj_brusnika"
                        "item_moh" -> "obj_korob"
                        else -> {
                            // An unlisted type is derived by swapping "item_" for "obj_". For
                            // example, "item_berry" becomes "obj_berry", which is used only if
                            // that key is loaded. The length check rejects an empty type: "" gives
                            // "obj_", which is 4 characters long, so "obj_korob" is used.
                            val short = forageType.removePrefix("item_")
                            val auto = "obj_$short"
                            if (auto.length > 4 && gameState.dynamicObjects.containsKey(auto)) auto else "obj_korob"
                        }
                    }
                    // If the chosen key is not loaded, "obj_korob" is still tried before the box is
                    // dropped.
                    val anim = gameState.dynamicObjects[key]
                        ?: gameState.dynamicObjects["obj_korob"]
                        ?: return@contextCall
                    // fieldsMap is the same map that was used to pick the animation, so the box
                    // receives all of its fields, including fields[5].
                    val k = Korobka(response.id, fieldsMap, anim)
                    gameState.remoteObjectProcessor.queueAdd(k)
                }
            }
            "Player" -> {
                gameState.contextCall {
                    // Player has no animation lookup, so a Player response is always built and
                    // queued once the context runs.
                    val player = com.belvofen.pzocore.mapobjects.units.Player(
                        response.id,
                        toMap(response.fields),
                        gameState
                    )
                    player.addRemote()
                }
            }
            "Npc" -> {
                gameState.contextCall {
                    // "obj_npc" is only checked for presence and is not passed to Npc. Without it
                    // loaded, the NPC is not created.
                    if (gameState.dynamicObjects["obj_npc"] == null) return@contextCall
                    val npc = com.belvofen.pzocore.mapobjects.units.Npc(
                        response.id,
                        toMap(response.fields),
                        gameState
                    )
                    npc.addRemote()
                }
            }
            "Terminal" -> {
                gameState.contextCall {
                    val f = toMap(response.fields)
                    // Terminal and Door receive gameState in addition to their animation.
                    val terminalAnim = gameState.dynamicObjects["obj_laba_terminal"] ?: return@contextCall
                    Terminal(response.id, f, terminalAnim, gameState).addRemote()
                }
            }
            "Door" -> {
                gameState.contextCall {
                    val f = toMap(response.fields)
                    // Vertical only when fields[11] is numeric and truncates to 1. For example, 1
                    // or 1.7 gives vertical, while 0, 2 or a missing value gives "obj_laba_door".
                    val vert = (f[11] as? Number)?.toInt() == 1
                    val doorAnim = gameState.dynamicObjects[
                        if (vert) "obj_laba_door_vert" else "obj_laba_door"
                    ] ?: return@contextCall
                    Door(response.id, f, doorAnim, gameState).addRemote()
                }
            }
            "Bolt" -> {
                gameState.contextCall {
                    val boltAnim = gameState.dynamicObjects["bolt"] ?: return@contextCall
                    val b = Bolt(response.id, toMap(response.fields), boltAnim)
                    gameState.remoteObjectProcessor.queueAdd(b)
                }
            }
            "Bandit" -> {
                // Бандит создаётся, если загружена хотя бы одна из анимаций игроков-бандитов.
                gameState.contextCall {
                    // This chain only gates creation. The animation found is not passed to Bandit,
                    // which receives gameState instead.
                    val anim =
                        gameState.dynamicObjects["player_bandit"]
                            ?: gameState.dynamicObjects["player_seva"]
                            ?: gameState.dynamicObjects["player_pachka"]
                            ?: gameState.dynamicObjects["player_ekza"]
                            ?: gameState.dynamicObjects["player_romka"]
                            ?: return@contextCall
                    val f = toMap(response.fields)
                    val bandit = com.belvofen.pzocore.mapobjects.units.Bandit(response.id, f, gameState)
                    bandit.addRemote()

                    // Звук спавна не играем для охранника; имя приходит в fields[21].
                    val pos = mobFieldsXY(f)
                    // An empty name is turned into null before the guard check, so an empty name
                    // and a missing fields[21] are passed on the same way.
                    val bname = (f[21] as? String)?.takeIf { it.isNotEmpty() }
                    if (pos != null && !com.belvofen.pzocore.mapobjects.units.Bandit.isSecurityGuardDisplayName(bname)) {
                        Sounds.playBanditSpawnNotif(pos.first, pos.second)
                    }
                }
            }
            "Stash" -> {
                gameState.contextCall {
                    // A stash falls back to the generic box animation when "obj_stash" is not
                    // loaded.
                    val stashAnim = gameState.dynamicObjects["obj_stash"]
                        ?: gameState.dynamicObjects["obj_korob"]
                        ?: return@contextCall
                    val box = StashBox(response.id, toMap(response.fields), stashAnim)
                    gameState.remoteObjectProcessor.queueAdd(box)
                }
            }
            "SpawnerLootBox" -> {
                gameState.contextCall {
                    // A spawner loot box always uses the generic box animation.
                    val anim = gameState.dynamicObjects["obj_korob"] ?: return@contextCall
                    gameState.remoteObjectProcessor.queueAdd(
                        SpawnerLootBox(response.id, toMap(response.fields), anim)
                    )
                }
            }
            "Kaban" -> {
                gameState.contextCall {
                    val f = toMap(response.fields)
                    // Coordinates are checked before the animation, so a boar without numeric
                    // fields 2 and 3 is dropped even when its animation is loaded.
                    val pos = mobFieldsXY(f) ?: return@contextCall
                    // The level comes from fields[18] and defaults to 1. Levels above 6 pick the
                    // black variant: 7 gives "kaban_black", while 6 or a missing level gives
                    // "kaban".
                    val level = (f[18] as? Number)?.toInt() ?: 1
                    val slug = if (level > 6) "kaban_black" else "kaban"
                    // If "kaban_black" is not loaded, a high-level boar falls back to "kaban"
                    // instead of being dropped.
                    val anim = gameState.dynamicObjects[slug]
                        ?: gameState.dynamicObjects["kaban"]
                        ?: return@contextCall
                    val k = Kaban(response.id, f, anim)
                    k.addRemote()
                    // The sound plays when the boar is queued, not when the processor actually
                    // adds it.
                    Sounds.playMobSpawn("kaban", pos.first, pos.second)
                }
            }
            "BossKaban" -> {
                gameState.contextCall {
                    val f = toMap(response.fields)
                    val pos = mobFieldsXY(f) ?: return@contextCall
                    // Unlike Kaban, a missing level defaults to 10 here, so a boss without
                    // fields[18] gets "kaban_black" when it is loaded.
                    val level = (f[18] as? Number)?.toInt() ?: 10
                    val slug = if (level > 6) "kaban_black" else "kaban"
                    val anim = gameState.dynamicObjects[slug]
                        ?: gameState.dynamicObjects["kaban"]
                        ?: return@contextCall
                    val b = BossKaban(response.id, f, anim)
                    b.addRemote()
                    // The boss uses the same "kaban" spawn sound as an ordinary boar.
                    Sounds.playMobSpawn("kaban", pos.first, pos.second)
                }
            }
            "Dog" -> {
                gameState.contextCall {
                    val f = toMap(response.fields)
                    val pos = mobFieldsXY(f) ?: return@contextCall
                    // Dogs, zombies, bloodsuckers and rats each need both coordinates and their
                    // own single animation key before anything is queued.
                    val anim = gameState.dynamicObjects["dog"] ?: return@contextCall
                    val d = Dog(response.id, f, anim)
                    d.addRemote()
                    Sounds.playMobSpawn("dog", pos.first, pos.second)
                }
            }
            "Zombi" -> {
                gameState.contextCall {
                    val f = toMap(response.fields)
                    val pos = mobFieldsXY(f) ?: return@contextCall
                    val anim = gameState.dynamicObjects["zombie"] ?: return@contextCall
                    val z = Zombi(response.id, f, anim)
                    z.addRemote()
                    // Zombi and Krovosos both call playZombieAgr with the same 0.72f argument, so
                    // they sound alike when they spawn.
                    Sounds.playZombieAgr(pos.first, pos.second, 0.72f)
                }
            }
            "Krovosos" -> {
                gameState.contextCall {
                    val f = toMap(response.fields)
                    val pos = mobFieldsXY(f) ?: return@contextCall
                    val anim = gameState.dynamicObjects["krovosos"] ?: return@contextCall
                    val k = Krovosos(response.id, f, anim)
                    k.addRemote()
                    Sounds.playZombieAgr(pos.first, pos.second, 0.72f)
                }
            }
            "Krusa" -> {
                gameState.contextCall {
                    val f = toMap(response.fields)
                    val pos = mobFieldsXY(f) ?: return@contextCall
                    val anim = gameState.dynamicObjects["krusa"] ?: return@contextCall
                    // Krusa is the only creature constructor here that also receives gameState,
                    // and it has its own spawn sound.
                    val k = Krusa(response.id, f, anim, gameState)
                    k.addRemote()
                    Sounds.playKrusaSpawn(pos.first, pos.second)
                }
            }
            "Friger" -> {
                gameState.contextCall {
                    val anim = gameState.dynamicObjects["friger"] ?: return@contextCall
                    // Friger is queued directly, so its nonce is not reset to -1. It plays no
                    // sound and does not read coordinates.
                    val f = Friger(response.id, toMap(response.fields), anim)
                    gameState.remoteObjectProcessor.queueAdd(f)
                }
            }
            else -> {
            }
        }
    }
}
