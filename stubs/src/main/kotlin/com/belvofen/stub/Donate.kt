// Stand-in game server for local runs and tests; not the real server. The donate shop, cases and the battle pass.
package com.belvofen.stub

import com.belvofen.binco.BincoInterface
import com.belvofen.pzoprotocol.DonateBuyRequestBin
import com.belvofen.pzoprotocol.DonateBuyResponseBin
import com.belvofen.pzoprotocol.DonateCaseApplyRewardRequestBin
import com.belvofen.pzoprotocol.DonateCaseApplyRewardResponseBin
import com.belvofen.pzoprotocol.battlepass.BattlePassClaimRewardRequestBin
import com.belvofen.pzoprotocol.battlepass.BattlePassClaimRewardResponseBin
import com.belvofen.pzoprotocol.battlepass.BattlePassPremiumBuyRequestBin
import com.belvofen.pzoprotocol.battlepass.BattlePassPremiumBuyResponseBin
import com.belvofen.pzoprotocol.battlepass.BattlePassQuestsRequestBin
import com.belvofen.pzoprotocol.battlepass.BattlePassQuestsResponseBin
import com.belvofen.pzoresources.battlepass.BattlePassProgression
import com.belvofen.pzoresources.battlepass.BattlePassQuestCatalog
import com.belvofen.pzoresources.battlepass.BattlePassRewardCatalog
import com.belvofen.pzoresources.battlepass.BattlePassRewardCatalog.Reward
import com.belvofen.pzoresources.battlepass.BattlePassSeason
import com.belvofen.pzoresources.battlepass.MskTime
import com.belvofen.pzoresources.donate.DonateBundleCatalog
import com.belvofen.pzoresources.donate.DonateCaseLoot
import com.belvofen.pzoresources.donate.PremiumTokens
import java.util.concurrent.ConcurrentHashMap

// Rubles per anomalite, as the client's PDA shows them (PdaDialog.ANOMALITE_CASH_RUB_RATE).
private const val ANOMALITE_CASH_RUB_RATE = 10
private const val DAY_MS = 86_400_000L

/** A case's rolled reward by hero id, kept until the client asks for it after the spin. */
private val pendingCases = ConcurrentHashMap<Int, DonateCaseLoot.Outcome>()

/** Battle-pass quests of a hero: the kill counters at each period's start and the slots done. */
private class PassQuests(val base: MutableMap<String, IntArray> = HashMap(), val done: MutableSet<String> = HashSet())
private val passQuests = ConcurrentHashMap<Int, PassQuests>()

fun donateArea(s: Session, msg: BincoInterface): Any? {
    val h = s.account?.hero ?: return null
    return when (msg) {
        is DonateBuyRequestBin -> synchronized(h) { buy(s, h, msg.type, msg.code) }
        is DonateCaseApplyRewardRequestBin -> synchronized(h) {
            val won = pendingCases.remove(h.id)
            if (won != null) grant(s, h, Reward.Item(won.typeItem, won.count))
            log("${s.peer}: case reward for ${h.name} -> ${won ?: "nothing pending"}")
            DonateCaseApplyRewardResponseBin(won != null, if (won == null) "Нет награды к получению" else "", h.donatMoney)
        }
        is BattlePassQuestsRequestBin -> synchronized(h) { passQuestsOf(h) }
        is BattlePassPremiumBuyRequestBin -> synchronized(h) {
            val refusal = when {
                h.battlePassPremiumActive -> "Премиум-пропуск уже куплен"
                h.donatMoney < BattlePassSeason.PREMIUM_PASS_PRICE -> "Недостаточно аномалитов"
                else -> null
            }
            if (refusal == null) {
                h.donatMoney -= BattlePassSeason.PREMIUM_PASS_PRICE
                h.battlePassPremiumActive = true
            }
            log("${s.peer}: battle pass premium for ${h.name} -> ${refusal ?: "ok"}")
            BattlePassPremiumBuyResponseBin(refusal == null, refusal ?: "Премиум-пропуск куплен", h.donatMoney, h.battlePassPremiumActive)
        }
        is BattlePassClaimRewardRequestBin -> synchronized(h) {
            val claimed = if (msg.isPremiumTrack) h.battlePassPremiumClaimed else h.battlePassFreeClaimed
            val reward = BattlePassRewardCatalog.rewardAt(msg.milestone, msg.isPremiumTrack)
            val refusal = when {
                reward == null -> "Нет такой награды"
                BattlePassProgression.levelFromExp(h.battlePassExp) < msg.milestone -> "Уровень ${msg.milestone} не достигнут"
                msg.isPremiumTrack && !h.battlePassPremiumActive -> "Нужен премиум-пропуск"
                msg.milestone in claimed -> "Награда уже получена"
                else -> null
            }
            if (refusal == null) {
                claimed.add(msg.milestone)
                grant(s, h, reward!!)
            }
            log("${s.peer}: battle pass claim ${msg.milestone}${if (msg.isPremiumTrack) " premium" else ""} by ${h.name} -> ${refusal ?: "ok"}")
            BattlePassClaimRewardResponseBin(refusal == null, refusal ?: "Награда получена",
                h.battlePassFreeClaimed.toList(), h.battlePassPremiumClaimed.toList())
        }
        else -> null
    }
}

/** Prices and contents from the catalogs; real money never enters, so an unknown type or code is refused. */
private fun buy(s: Session, h: World.Hero, type: String, code: String): DonateBuyResponseBin {
    val bundle = DonateBundleCatalog.bundleFor(code)
    val price = when (type) {
        "premium" -> PremiumTokens.priceFor(code)
        "bundle" -> bundle?.price
        "case" -> DonateCaseLoot.priceFor(code)?.takeIf { DonateCaseLoot.outcomesFor(code).isNotEmpty() }
        "anomalite_cash" -> code.toIntOrNull()?.takeIf { it > 0 }
        else -> null
    }
    fun reply(ok: Boolean, message: String, won: Pair<Int, DonateCaseLoot.Outcome>? = null): DonateBuyResponseBin {
        log("${s.peer}: donate $type $code by ${h.name} -> $ok $message ${won?.second ?: ""}")
        return DonateBuyResponseBin(ok, h.donatMoney, message, won?.second?.typeItem ?: "", won?.second?.count ?: 0,
            won?.first ?: -1, 0, 0)
    }
    if (price == null) return reply(false, "Товар недоступен")
    if (h.donatMoney < price) return reply(false, "Недостаточно аномалитов")
    h.donatMoney -= price
    when (type) {
        "premium" -> grant(s, h, Reward.Item(PremiumTokens.tokenForShopCode(code)!!, 1))
        "bundle" -> {
            bundle!!.items.forEach { grant(s, h, Reward.Item(it.typeItem, it.count)) }
            grant(s, h, Reward.Money(bundle.moneyAmount))
            grant(s, h, Reward.Anomalite(bundle.anomaliteAmount))
            h.premiumUntilMs = maxOf(h.premiumUntilMs, System.currentTimeMillis()) + bundle.premiumDurationMs
        }
        "case" -> {
            val won = DonateCaseLoot.rollWithIndex(code)
            pendingCases[h.id] = won.second
            return reply(true, "", won)
        }
        else -> grant(s, h, Reward.Money(price * ANOMALITE_CASH_RUB_RATE))
    }
    return reply(true, "Покупка совершена")
}

/** A catalog reward into the hero's bag, money, anomalites or premium time, pushed as the client reads each. */
private fun grant(s: Session, h: World.Hero, reward: Reward) {
    when (reward) {
        is Reward.Item -> World.newItem(reward.typeItem, reward.count)?.let { h.items.add(it); s.pushInventory() }
            ?: log("no item file for ${reward.typeItem}: not granted")
        is Reward.Money -> { h.money += reward.amount; s.pushMoney() }
        is Reward.Anomalite -> { h.donatMoney += reward.amount; s.pushHeroData() }
        is Reward.PremiumDays -> {
            h.premiumUntilMs = maxOf(h.premiumUntilMs, System.currentTimeMillis()) + reward.days * DAY_MS
            s.pushHeroData()
        }
        Reward.Placeholder -> {}
    }
}

/**
 * The season's quest slots (daily and weekly kinds rotate by the Moscow day and week) with the
 * kills counted since each period began; a slot reached for the first time adds its experience.
 */
private fun passQuestsOf(h: World.Hero): BattlePassQuestsResponseBin {
    val q = passQuests.getOrPut(h.id) { PassQuests() }
    val day = MskTime.dayKey()
    val week = MskTime.weekKey()
    val C = BattlePassQuestCatalog
    class Slot(val key: String, val period: String, val kind: BattlePassQuestCatalog.TrackKind, val target: Int, val premiumOnly: Boolean)
    val slots = C.DAILY_SLOT_TEMPLATES.mapIndexed { i, t -> Slot("d$day:$i", "d$day", C.resolveDailyKind(i, day), t.target, t.premiumOnly) } +
        C.WEEKLY_SLOT_TEMPLATES.mapIndexed { i, t -> Slot("w$week:$i", "w$week", C.resolveWeeklyKind(i, week), t.target, t.premiumOnly) } +
        C.SPECIAL_SLOTS.mapIndexed { i, (kind, target, premiumOnly) -> Slot("s:$i", "s", kind, target, premiumOnly) }
    // Indexed by the hunt kinds' order in TrackKind; the stand-in counts no bandits and no loot.
    val kills = intArrayOf(h.killsZombie, h.killsKaban, h.killsDog, 0, h.killsPlayer)
    val progress = slots.map { sl ->
        val base = q.base.getOrPut(sl.period) { if (sl.period == "s") IntArray(kills.size) else kills.copyOf() }
        (kills.getOrElse(sl.kind.ordinal) { 0 } - base.getOrElse(sl.kind.ordinal) { 0 }).coerceIn(0, sl.target)
    }
    slots.forEachIndexed { i, sl ->
        if (progress[i] >= sl.target && (!sl.premiumOnly || h.battlePassPremiumActive) && q.done.add(sl.key)) {
            h.battlePassExp += C.QUEST_XP_REWARD
        }
    }
    return BattlePassQuestsResponseBin(
        MskTime.millisUntilNextDay(), MskTime.millisUntilNextWeek(), slots.map { it.kind.ordinal }, slots.map { it.target },
        progress, slots.map { it.key in q.done }, slots.map { it.premiumOnly }, slots.map { 0 },
        h.battlePassExp, BattlePassProgression.levelFromExp(h.battlePassExp),
    )
}
