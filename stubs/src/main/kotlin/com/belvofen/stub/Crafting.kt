// Stand-in game server for local runs and tests; not the real server. Crafting: artifact synthesis and charge, injectors, junk dismantle, bonfire cooking, the VSS blueprint.
package com.belvofen.stub

import com.belvofen.binco.BincoInterface
import com.belvofen.pzoprotocol.BonfireCookLevels
import com.belvofen.pzoprotocol.SynthesisTableLevels
import com.belvofen.pzoprotocol.items.ArtifactChargeRequestBin
import com.belvofen.pzoprotocol.items.ArtifactChargeResponseBin
import com.belvofen.pzoprotocol.items.ArtifactSynthesisRequestBin
import com.belvofen.pzoprotocol.items.ArtifactSynthesisResponseBin
import com.belvofen.pzoprotocol.items.BonfireCookRequestBin
import com.belvofen.pzoprotocol.items.BonfireCookResponseBin
import com.belvofen.pzoprotocol.items.InjectorCraftRequestBin
import com.belvofen.pzoprotocol.items.InjectorCraftResponseBin
import com.belvofen.pzoprotocol.items.ItemBin
import com.belvofen.pzoprotocol.items.JunkDismantleRequestBin
import com.belvofen.pzoprotocol.items.JunkDismantleResponseBin
import com.belvofen.pzoprotocol.items.VssBlueprintCraftRequestBin
import com.belvofen.pzoprotocol.items.VssBlueprintCraftResponseBin
import com.belvofen.pzoprotocol.states.FloatFieldBin
import com.belvofen.pzoprotocol.states.IntFieldBin
import com.belvofen.pzoprotocol.states.NewObjectResponseBin
import com.belvofen.pzoprotocol.states.RemoveObjectFromMapResponseBin
import com.belvofen.pzoprotocol.states.StringFieldBin
import com.belvofen.pzoresources.items.ArtifactChargeMs
import com.belvofen.pzoresources.items.InjectorCraftCatalog
import com.belvofen.pzoresources.items.InventoryCapacity
import com.belvofen.pzoresources.items.JunkDismantleCatalog
import com.belvofen.pzoresources.world.StarterVillageCraftCatalog
import com.belvofen.pzoresources.world.SvalkaMapCatalog
import java.util.concurrent.ConcurrentHashMap
import kotlin.concurrent.thread
import kotlin.math.hypot
import kotlin.random.Random

// The start map's workbench (Hud's legacy circle; its stanok is JunkDismantleCatalog's).
private const val WORKBENCH_X = 8270f
private const val WORKBENCH_Y = 7490f
// An artifact's tier from its code, as SynthesisDialog names them: art_<series>_t1_2, _t2_1, _t3, _t4_4, art_coin_t<n>.
private val artifactTier = Regex("^art_(\\w+?)_t(\\d)(_\\d)?$")
private const val DUST = "item_anom_dust"
private const val MGLA = "art_mgla"
private const val MASTER_SYNTH_SKILL = 35
// VssBlueprintCraftDialog's parts.
private val vssParts = mapOf("item_blueprint_vss" to 1, "item_detail_vss" to 325, "item_maslenka" to 25,
    "item_pruzhina" to 30, "weapon_val" to 1)
private const val BONFIRE_SEC = 240

/** A lit bonfire: its map, place and owner. */
class Fire(val map: String, val x: Float, val y: Float, val ownerId: Int)
val fires = ConcurrentHashMap<Int, Fire>()
// When each artifact's charge runs out, by item id, from the first time it is worn or charged.
private val chargeEndsMs = ConcurrentHashMap<Int, Long>()

fun startCharge(art: ItemBin, afresh: Boolean = true) {
    val end = System.currentTimeMillis() + ArtifactChargeMs.msForTypeItem(art.type)
    if (afresh) chargeEndsMs[art.id] = end else chargeEndsMs.putIfAbsent(art.id, end)
}

/** An artifact's dur as the client reads it: the seconds of charge left (0 run out), or -2 while not started. */
fun ItemBin.charged(): ItemBin = chargeEndsMs[id]?.let { with(dur = ((it - System.currentTimeMillis()) / 1000).coerceAtLeast(0).toInt()) } ?: this

fun craftingArea(s: Session, msg: BincoInterface): Any? {
    val h = s.account?.hero ?: return null
    val reply: BincoInterface = when (msg) {
        is ArtifactSynthesisRequestBin -> synthesis(h, listOf(msg.itemId1, msg.itemId2, msg.itemId3, msg.itemId4, msg.itemId5).filter { it > 0 })
        is ArtifactChargeRequestBin -> charge(h, msg.artifactId, msg.mglaItemId)
        is InjectorCraftRequestBin -> injector(h, msg.recipeId)
        is JunkDismantleRequestBin -> dismantle(h, msg.itemId)
        is BonfireCookRequestBin -> cook(h, msg.bonfireId, msg.recipe)
        is VssBlueprintCraftRequestBin -> vss(h)
        else -> return null
    }
    log("${h.name}: ${msg::class.java.simpleName} -> $reply")
    // The bag and the totals reach the client before the reply.
    s.pushInventory()
    s.pushHeroData()
    return reply
}

private fun roll(chance: Float) = Random.nextFloat() < chance

/** Five T1, four T2 or three T3 of one code give the next tier at the table's odds; one artifact turns to dust. */
private fun synthesis(h: World.Hero, ids: List<Int>): ArtifactSynthesisResponseBin {
    val arts = ids.mapNotNull { id -> h.items.firstOrNull { it.id == id } }.distinct()
    val m = arts.firstOrNull()?.let { artifactTier.find(it.type) }
    if (m == null || arts.size != ids.size || arts.any { it.type != arts[0].type }) return ArtifactSynthesisResponseBin.FAIL
    arts.forEach { h.items.remove(it) }
    if (arts.size == 1) {
        World.newItem(DUST)?.let { h.items.add(it) }
        return ArtifactSynthesisResponseBin.SUCCESS
    }
    val (series, t) = m.groupValues[1] to m.groupValues[2].toInt()
    val level = SynthesisTableLevels.levelFromTotalSuccessfulSyntheses(h.mainSynthesisSuccessTotal)
    val needed = when (t) { 1 -> 5; 2 -> 4; else -> 3 }
    if (arts.size != needed || t > SynthesisTableLevels.maxInputTierForTableLevel(level) ||
        !roll(SynthesisTableLevels.successChanceFraction(level, t, MASTER_SYNTH_SKILL in h.skills))) return ArtifactSynthesisResponseBin.FAIL
    val out = if (series == "coin") "art_coin_t${t + 1}" else "art_${series}_" + listOf("t2_1", "t3", "t4_4")[t - 1]
    World.newItem(out)?.let { h.items.add(it) }
    h.synthesisSuccessTotal++
    h.mainSynthesisSuccessTotal++
    return ArtifactSynthesisResponseBin.SUCCESS
}

/** An expired artifact (dur 0) and a mgla: the mgla goes, the artifact's charge starts afresh for its grade's time. */
private fun charge(h: World.Hero, artifactId: Int, mglaId: Int): ArtifactChargeResponseBin {
    val art = h.bagItem(artifactId)?.takeIf { it.charged().dur == 0 && it.type.startsWith("art_") }
    val mgla = h.bagItem(mglaId)?.takeIf { it.type == MGLA }
    if (art == null || mgla == null) return ArtifactChargeResponseBin.FAIL
    h.update(mgla.with(count = mgla.count - 1))
    startCharge(art)
    return ArtifactChargeResponseBin.SUCCESS
}

private fun injector(h: World.Hero, recipeId: Int): InjectorCraftResponseBin {
    val r = InjectorCraftCatalog.recipeAt(recipeId)
    return when {
        !(h.map == World.START_MAP && hypot(h.x - WORKBENCH_X, h.y - WORKBENCH_Y) <= StarterVillageCraftCatalog.ZONE_RADIUS) &&
            !StarterVillageCraftCatalog.isAtWorkbench(h.map, h.x, h.y) && !SvalkaMapCatalog.isAtWorkbench(h.map, h.x, h.y) ->
            InjectorCraftResponseBin.NOT_AT_WORKBENCH
        r == null -> InjectorCraftResponseBin.INVALID
        r.ingredients.any { h.count(it.typeItem) < it.count } -> InjectorCraftResponseBin.NOT_ENOUGH
        h.bagFull() -> InjectorCraftResponseBin.NO_SPACE
        else -> {
            r.ingredients.forEach { h.take(it.typeItem, it.count) }
            if (roll(InjectorCraftCatalog.SUCCESS_CHANCE)) {
                World.newItem(r.outputType, InjectorCraftCatalog.COMMON_INJECTOR_USES)?.let { h.items.add(it) }
                InjectorCraftResponseBin.SUCCESS
            } else InjectorCraftResponseBin.FAIL
        }
    }
}

private fun dismantle(h: World.Hero, itemId: Int): JunkDismantleResponseBin {
    val item = h.bagItem(itemId)
    val rule = item?.let { JunkDismantleCatalog.ruleFor(it.type) }
    val c = JunkDismantleCatalog
    return when {
        !(h.map == World.START_MAP && hypot(h.x - c.STANOK_X, h.y - c.STANOK_Y) <= c.STANOK_RADIUS) &&
            !StarterVillageCraftCatalog.isAtStanok(h.map, h.x, h.y) && !SvalkaMapCatalog.isAtStanok(h.map, h.x, h.y) ->
            JunkDismantleResponseBin.NOT_AT_STANOK
        rule == null -> JunkDismantleResponseBin.INVALID
        h.count(rule.typeItem) < rule.inputCount -> JunkDismantleResponseBin.NOT_ENOUGH
        h.bagFull() -> JunkDismantleResponseBin.NO_SPACE
        else -> {
            h.take(rule.typeItem, rule.inputCount)
            if (roll(c.SUCCESS_CHANCE)) {
                World.newItem(rule.outputType)?.let { h.items.add(it) }
                JunkDismantleResponseBin.SUCCESS
            } else JunkDismantleResponseBin.FAIL
        }
    }
}

/** At the hero's own burning fire, within the client's reach of 95: the dish at the plate level's odds (no ingredient list stands). */
private fun cook(h: World.Hero, bonfireId: Int, recipe: Int): BonfireCookResponseBin {
    val fire = fires[bonfireId]
    val out = COOKED[recipe]
    if (fire == null || out == null || fire.ownerId != h.id || fire.map != h.map || hypot(fire.x - h.x, fire.y - h.y) > 95f || h.bagFull())
        return BonfireCookResponseBin.FAIL
    val level = BonfireCookLevels.levelFromTotalSuccessfulCooks(h.bonfireCookSuccessTotal)
    if (!roll(BonfireCookLevels.successChanceFraction(recipe, level))) return BonfireCookResponseBin.FAIL
    World.newItem(out)?.let { h.items.add(it) }
    h.bonfireCookSuccessTotal++
    return BonfireCookResponseBin.SUCCESS
}

// BonfireCookDialog's dishes by recipe.
private val COOKED = mapOf(1 to "item_zharkoe", 2 to "item_ragu", 3 to "item_nastoika_chertovka", 4 to "item_nastoika_brusnikovka",
    5 to "item_coffee", 6 to "item_solution_unstable", 7 to "item_solution_stable")

private fun vss(h: World.Hero): VssBlueprintCraftResponseBin {
    if (vssParts.any { (code, n) -> h.count(code) < n }) return VssBlueprintCraftResponseBin.FAIL
    vssParts.forEach { (code, n) -> h.take(code, n) }
    World.newItem("weapon_vss")?.let { h.items.add(it) }
    return VssBlueprintCraftResponseBin.SUCCESS
}

/** A hero entering a map finds a bonfire of its own lit beyond its cook reach (E there reaches a body or a player), gone when it has burnt out. */
fun Session.lightBonfire(h: World.Hero) {
    val id = World.nextObjectId.getAndIncrement()
    val fire = Fire(h.map, h.x + 150f, h.y, h.id)
    fires[id] = fire
    val msg = NewObjectResponseBin(id, "Bonfire", listOf(StringFieldBin(1, "Burning"), FloatFieldBin(2, fire.x),
        FloatFieldBin(3, fire.y), FloatFieldBin(4, BONFIRE_SEC.toFloat()), IntFieldBin(5, h.id), IntFieldBin(6, 0)))
    World.sessionsOnMap(h.map).forEach { it.send(msg) }
    thread(isDaemon = true) {
        Thread.sleep(BONFIRE_SEC * 1000L)
        fires.remove(id)
        World.sessionsOnMap(fire.map).forEach { it.send(RemoveObjectFromMapResponseBin(id)) }
    }
}
