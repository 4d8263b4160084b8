// Stand-in game server for local runs and tests; not the real server. Trade with NPCs: shops, repair, the reputation shop, barman goods, weapon, armour, old-parts and gear exchanges, the Halloween shop.
package com.belvofen.stub

import com.belvofen.binco.BincoInterface
import com.belvofen.pzocore.AppContext
import com.belvofen.pzocore.entities.Hero
import com.belvofen.pzocore.game.GameState
import com.belvofen.pzocore.utils.TraderPrice
import com.belvofen.pzoprotocol.chat.BesideChatMessageRequestBin
import com.belvofen.pzoprotocol.chat.BesideChatMessageResponseBin
import com.belvofen.pzoprotocol.items.BuyArmorExchangeRequestBin
import com.belvofen.pzoprotocol.items.BuyArmorExchangeResponseBin
import com.belvofen.pzoprotocol.items.BuyItemRequestBin
import com.belvofen.pzoprotocol.items.BuyItemResponseBin
import com.belvofen.pzoprotocol.items.BuyRepaItemRequestBin
import com.belvofen.pzoprotocol.items.BuyRepaItemResponseBin
import com.belvofen.pzoprotocol.items.BuyWeaponExchangeRequestBin
import com.belvofen.pzoprotocol.items.BuyWeaponExchangeResponseBin
import com.belvofen.pzoprotocol.items.ExchangeOldPartsRequestBin
import com.belvofen.pzoprotocol.items.ExchangeOldPartsResponseBin
import com.belvofen.pzoprotocol.items.GearExchangeProgressRequestBin
import com.belvofen.pzoprotocol.items.GearExchangeProgressResponseBin
import com.belvofen.pzoprotocol.items.GearExchangeRequestBin
import com.belvofen.pzoprotocol.items.GearExchangeResponseBin
import com.belvofen.pzoprotocol.items.GearExchangeResults
import com.belvofen.pzoprotocol.items.RefreshArmorDurResponseBin
import com.belvofen.pzoprotocol.items.RefreshBulletsResponseBin
import com.belvofen.pzoprotocol.items.SellItemRequestBin
import com.belvofen.pzoprotocol.quests.EndQuestRequestBin
import com.belvofen.pzoprotocol.quests.EndQuestResponseBin
import com.belvofen.pzoprotocol.quests.QuestRepeatability
import com.belvofen.pzoprotocol.quests.StartQuestRequestBin
import com.belvofen.pzoprotocol.quests.StartQuestResponseBin
import com.belvofen.pzoprotocol.rewards.TechRepairRequestBin
import com.belvofen.pzoprotocol.rewards.TechRepairResponseBin
import com.belvofen.pzoresources.gear.ArmorExchangeCatalog
import com.belvofen.pzoresources.gear.GearExchangeCatalog
import com.belvofen.pzoresources.gear.WeaponExchangeCatalog
import com.belvofen.pzoresources.items.InventoryCapacity
import com.belvofen.pzoresources.items.InventoryStackLimits
import com.belvofen.pzoresources.items.Template
import com.belvofen.pzoresources.shop.BarmanShop
import com.belvofen.pzoresources.shop.BarmanTokenShop
import com.belvofen.pzoresources.shop.HalloweenShopCatalog
import com.belvofen.pzoresources.shop.ItemSellPrice
import com.belvofen.pzoresources.shop.ShopTradeMath
import org.json.JSONArray

// The gunsmith takes these old details, 3 for one new gun part (OldPartsExchangeDialog's rate and list).
private const val OLD_PER_NEW = 3
private val OLD_DETAILS = listOf(
    "item_detail_p1", "item_detail_p4", "item_detail_a1", "item_detail_a2", "item_detail_a3", "item_detail_107", "item_detail_vss",
)

/**
 * Trade requests. The bag and money are pushed before the reply, and the hero data where the client reads
 * a value only from it (reputation, quests). "/hwstate" in local chat asks whether the Halloween shop is open.
 */
fun trade(s: Session, msg: BincoInterface): Any? {
    val h = s.account?.hero ?: return null
    if (msg is BesideChatMessageRequestBin) {
        if (msg.text != "/hwstate") return null
        s.send(BesideChatMessageResponseBin(h.id, "@@HW|1"))
        return Unit
    }
    val reply: BincoInterface? = synchronized(h) {
        when (msg) {
            is BuyItemRequestBin -> buy(h, msg)
            is SellItemRequestBin -> { sell(h, msg); null }
            is TechRepairRequestBin -> repair(s, h, msg.repairType == 1)
            is BuyRepaItemRequestBin -> buyRepa(h, msg)
            is BuyWeaponExchangeRequestBin -> BuyWeaponExchangeResponseBin.entries[weaponExchange(h, msg.traderId, msg.itemType)]
            is BuyArmorExchangeRequestBin -> BuyArmorExchangeResponseBin.entries[armorExchange(h, msg.traderId, msg.itemType)]
            is ExchangeOldPartsRequestBin -> oldParts(h, msg)
            is GearExchangeProgressRequestBin -> gearLists(h).let { GearExchangeProgressResponseBin(it[0], it[1], it[2], it[3], it[4]) }
            is GearExchangeRequestBin -> gearExchange(h, msg)
            is StartQuestRequestBin -> halloweenStart(h, halloweenOffer(msg.questId) ?: return null)
            is EndQuestRequestBin -> halloweenEnd(h, halloweenOffer(msg.questId) ?: return null)
            else -> return null
        }
    }
    log("${h.name}: ${msg::class.java.simpleName} -> ${reply ?: "done"}, money ${h.money}")
    s.pushInventory()
    s.pushMoney()
    if (msg is BuyRepaItemRequestBin || msg is StartQuestRequestBin || msg is EndQuestRequestBin) s.pushHeroData()
    return reply ?: Unit
}

/** The item codes of the shop file that the NPC's dialogs open with action(N): prefixN.json. */
private fun stock(npcType: String, action: String, prefix: String): List<String> {
    val dialogs = World.asset("npc/$npcType/dialogs.json")?.readText() ?: return emptyList()
    val n = Regex("$action\\((\\d+)\\)").find(dialogs)?.groupValues?.get(1) ?: return emptyList()
    val codes = JSONArray(World.asset("shops/$prefix$n.json")?.readText() ?: return emptyList())
    return List(codes.length()) { codes.optString(it) }
}

/** The client's own hero for its TraderPrice, with what that reads: the level and the perks. */
private val clientState by lazy { GameState(AppContext()) }
private fun clientHero(h: World.Hero) = Hero(h.id, clientState.connection, clientState).apply { level = h.level; skills = ArrayList(h.skills) }

/**
 * Units and their price for a purchase: the batch the client shows, or the quantity it asked for. Money is what the
 * client's TraderPrice shows that hero at that NPC (the stack dialog's total, else the info dialog's); with no hero,
 * in reputation, the item's own price.
 */
private fun lot(t: Template, hero: Hero?, npcType: String, quantity: Int): Pair<Int, Int> {
    val code = t.typeItem
    val units = if (quantity > 0) ShopTradeMath.clampRequestedQuantity(code, t.packSize, quantity)
        else ShopTradeMath.defaultBatchCount(code, t.packSize, npcType)
    return units to when {
        hero == null -> ShopTradeMath.buyTotal(t.price, code, t.packSize, units).toInt()
        quantity > 0 -> TraderPrice.totalForQuantity(t, hero, quantity, npcType)
        else -> TraderPrice.finalTotal(t, hero, npcType)
    }
}

/** Money, or at the barman the tokens of BarmanTokenShop for the goods it lists. */
private fun buy(h: World.Hero, m: BuyItemRequestBin): BuyItemResponseBin {
    val npc = npcTypeOf(m.traderId) ?: return BuyItemResponseBin.INVALID
    val tokenPrice = BarmanTokenShop.priceOf(m.itemType).takeIf { npc == BarmanShop.NPC_TYPE }
    val tpl = templateOf(m.itemType)
    val hero = clientHero(h)
    if (tpl == null || tokenPrice == null && m.itemType !in stock(npc, "openShop", "shop") ||
        !TraderPrice.meetsMinLevel(tpl, hero, npc)) return BuyItemResponseBin.INVALID
    val (units, money) = lot(tpl, hero, npc, m.quantity)
    val price = tokenPrice ?: money
    return when {
        (if (tokenPrice != null) count(h, BarmanTokenShop.TOKEN) else h.money) < price -> BuyItemResponseBin.NO_MONEY
        !give(h, m.itemType, if (tokenPrice != null) 1 else units) -> BuyItemResponseBin.NO_SPACE
        tokenPrice != null -> { take(h, BarmanTokenShop.TOKEN, price); BuyItemResponseBin.SUCCESS }
        else -> { h.money -= price; BuyItemResponseBin.SUCCESS }
    }
}

/** The item leaves the bag for the price the client shows before perks. */
private fun sell(h: World.Hero, m: SellItemRequestBin) {
    if (npcTypeOf(m.traderId) == null) return
    val item = h.items.firstOrNull { it.id == m.itemId } ?: return
    val t = World.templates[item.type] ?: return
    h.items.remove(item)
    h.money += ItemSellPrice.payoutBeforePerks(item.type, t.optInt("price"), item.count,
        item.count.coerceIn(0, ItemSellPrice.MZA_MAX_CHARGE), t.optInt("packsize", 1))
}

/** The active gun or the worn armour back to full durability, one rouble a missing point. */
private fun repair(s: Session, h: World.Hero, weapon: Boolean): TechRepairResponseBin {
    val item = (if (weapon) h.activeGun() else h.armor) ?: return TechRepairResponseBin.NO_TARGET
    val price = item.durMax - item.dur
    if (price <= 0) return TechRepairResponseBin.NOT_NEEDED
    if (h.money < price) return TechRepairResponseBin.NO_MONEY
    h.money -= price
    val fixed = item.with(dur = item.durMax)
    h.update(fixed)
    s.send(if (weapon) RefreshBulletsResponseBin(fixed.bullets, fixed.dur, fixed.durMax, fixed.loadedAmmoType)
        else RefreshArmorDurResponseBin(fixed.dur, fixed.durMax, fixed.id))
    return TechRepairResponseBin.SUCCESS
}

/** The reputation shop: the shop's price paid in bar reputation. */
private fun buyRepa(h: World.Hero, m: BuyRepaItemRequestBin): BuyRepaItemResponseBin {
    val npc = npcTypeOf(m.traderId)
    val tpl = templateOf(m.itemType)
    if (npc == null || tpl == null || m.itemType !in stock(npc, "openRepaShop", "repaShop")) {
        return BuyRepaItemResponseBin.INVALID
    }
    val (units, price) = lot(tpl, null, npc, m.quantity)
    return when {
        h.repaBar < price -> BuyRepaItemResponseBin.NO_REPA
        !give(h, m.itemType, units) -> BuyRepaItemResponseBin.NO_SPACE
        else -> { h.repaBar -= price; BuyRepaItemResponseBin.SUCCESS }
    }
}

private fun weaponExchange(h: World.Hero, traderId: Int, code: String): Int {
    val location = npcTypeOf(traderId)?.takeIf { it.startsWith("oruzheynik_") }?.removePrefix("oruzheynik_")
    val e = location?.let { WeaponExchangeCatalog.byItemId(code, it) } ?: return INVALID
    return exchange(h, code, e.level, e.money, e.repa, e.resources, e.requiresPrevious)
}

private fun armorExchange(h: World.Hero, traderId: Int, code: String): Int {
    val location = npcTypeOf(traderId)?.takeIf { it.startsWith("bronnik_") }?.removePrefix("bronnik_")
    val e = location?.let { ArmorExchangeCatalog.byItemId(code, it) } ?: return INVALID
    return exchange(h, code, e.level, e.money, e.repa, e.resources, e.requiresPrevious)
}

// Both exchange enums run SUCCESS, NO_LEVEL, NO_MONEY, NO_REPA, NO_RESOURCES, NO_PREV_*, NO_SPACE, INVALID.
private const val INVALID = 7

/** A catalog entry: the new item for money, resources and the previous item of its chain. */
private fun exchange(h: World.Hero, code: String, level: Int, money: Int, repa: Int, resources: Map<String, Int>, previous: String?): Int {
    if (code !in World.templates) return INVALID
    return when {
        h.level < level -> 1
        h.money < money -> 2
        // The stand-in keeps no reputation per location: the hero data sends 0 for each.
        repa > 0 -> 3
        resources.any { (c, n) -> count(h, c) < n } -> 4
        previous != null && count(h, previous) < 1 -> 5
        !fits(h, code, 1) -> 6
        else -> {
            h.money -= money
            resources.forEach { (c, n) -> take(h, c, n) }
            previous?.let { take(h, it, 1) }
            give(h, code, 1)
            0
        }
    }
}

private fun oldParts(h: World.Hero, m: ExchangeOldPartsRequestBin): ExchangeOldPartsResponseBin {
    val parts = WeaponExchangeCatalog.Category.entries.map(WeaponExchangeCatalog::gunpartFor)
    var old = m.count * OLD_PER_NEW
    return when {
        npcTypeOf(m.traderId)?.startsWith("oruzheynik_") != true || m.gunpartType !in parts || m.count < 1 ->
            ExchangeOldPartsResponseBin.INVALID
        OLD_DETAILS.sumOf { count(h, it) } < old -> ExchangeOldPartsResponseBin.NOT_ENOUGH
        !fits(h, m.gunpartType, m.count) -> ExchangeOldPartsResponseBin.NO_SPACE
        else -> {
            OLD_DETAILS.forEach { c -> minOf(old, count(h, c)).let { take(h, c, it); old -= it } }
            give(h, m.gunpartType, m.count)
            ExchangeOldPartsResponseBin.SUCCESS
        }
    }
}

/** Done indexes per category, in the order both gear replies carry them (the catalog's order). */
private fun gearLists(h: World.Hero) = GearExchangeCatalog.Category.entries.map { h.gearDone[it.id].orEmpty().sorted() }

private fun gearExchange(h: World.Hero, m: GearExchangeRequestBin): GearExchangeResponseBin {
    val cat = GearExchangeCatalog.categoryFromId(m.category)
    val node = cat?.let { GearExchangeCatalog.node(it, m.index) }
    val done = h.gearDone.getOrPut(m.category) { mutableSetOf() }
    val needs = node?.let { GearExchangeCatalog.ingredientsForExchange(cat, m.index, h.map) }.orEmpty()
    fun has(c: String) = if (c == GearExchangeCatalog.TYPE_MONEY) h.money else count(h, c)
    val code = when {
        node == null -> GearExchangeResults.FAIL
        !GearExchangeCatalog.canExchange(done, m.index, cat,
            h.gearDone[GearExchangeCatalog.Category.ARMOR_MEDIUM.id].orEmpty()) -> GearExchangeResults.LOCKED
        needs.any { has(it.typeItem) < it.count } -> GearExchangeResults.NO_RESOURCES
        !fits(h, node.resultType, 1) -> GearExchangeResults.NO_SPACE
        else -> {
            needs.forEach { if (it.typeItem == GearExchangeCatalog.TYPE_MONEY) h.money -= it.count else take(h, it.typeItem, it.count) }
            give(h, node.resultType, 1)
            done.add(m.index)
            GearExchangeResults.SUCCESS
        }
    }
    val l = gearLists(h)
    return GearExchangeResponseBin(code, l[0], l[1], l[2], l[3], l[4])
}

private fun halloweenOffer(questId: Int) = HalloweenShopCatalog.OFFERS.firstOrNull { it.questId == questId }

/** A Halloween purchase is its quest taken, then ended paying the tokens. */
private fun halloweenStart(h: World.Hero, o: HalloweenShopCatalog.Offer): StartQuestResponseBin {
    if (o.questId in h.quests || o.questId in h.oneTimeQuestsDone) return StartQuestResponseBin.QUEST_ALREADY_EXIST
    h.quests.add(o.questId)
    return StartQuestResponseBin.SUCCESS
}

private fun halloweenEnd(h: World.Hero, o: HalloweenShopCatalog.Offer): EndQuestResponseBin = when {
    o.questId !in h.quests || count(h, HalloweenShopCatalog.TOKEN) < o.cost -> EndQuestResponseBin.NO_NEEDED_ITEMS
    !fits(h, o.itemId, o.count) -> EndQuestResponseBin.NO_STASH_SLOTS
    else -> {
        take(h, HalloweenShopCatalog.TOKEN, o.cost)
        give(h, o.itemId, o.count)
        h.quests.remove(o.questId)
        if (QuestRepeatability.isOneTimeQuest(o.questId)) h.oneTimeQuestsDone.add(o.questId)
        EndQuestResponseBin.SUCCESS
    }
}

/** Units of that code in the bag. */
fun count(h: World.Hero, code: String) = h.items.filter { it.type == code }.sumOf { it.count }

private fun cellMax(code: String) = InventoryStackLimits.cellMax(code, World.templates[code]?.optInt("packsize", 1) ?: 1)

/** Whether n units of that code fit: on top of its stacks, then in free cells. */
fun fits(h: World.Hero, code: String, n: Int): Boolean {
    val max = cellMax(code)
    val room = h.items.filter { it.type == code }.sumOf { (max - it.count).coerceAtLeast(0) }
    val cells = ((n - room).coerceAtLeast(0) + max - 1) / max
    return code in World.templates &&
        h.items.size + cells <= InventoryCapacity.slotsForPremium(h.premiumUntilMs > System.currentTimeMillis())
}

/** Puts n units of that code into the bag, stacking as the client does; false (and nothing given) when they don't fit. */
fun give(h: World.Hero, code: String, n: Int): Boolean {
    if (!fits(h, code, n)) return false
    val max = cellMax(code)
    var left = n
    for (i in h.items.indices) {
        val it = h.items[i]
        if (it.type != code || left == 0) continue
        val add = minOf(left, max - it.count).coerceAtLeast(0)
        h.items[i] = it.with(count = it.count + add)
        left -= add
    }
    while (left > 0) {
        val c = minOf(left, max)
        h.items.add(World.newItem(code, c)!!)
        left -= c
    }
    return true
}

/** Takes n units of that code out of the bag, last stacks first. */
fun take(h: World.Hero, code: String, n: Int) {
    var left = n
    for (i in h.items.indices.reversed()) {
        val it = h.items[i]
        if (it.type != code || left == 0) continue
        val used = minOf(left, it.count)
        left -= used
        if (used == it.count) h.items.removeAt(i) else h.items[i] = it.with(count = it.count - used)
    }
}

/** The npc type of the NPC object with that id (the NPC area's registry). */
private fun npcTypeOf(id: Int): String? = npcs.firstOrNull { it.id == id }?.type
