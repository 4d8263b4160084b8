// Stand-in game server for local runs and tests; not the real server. Rewards: blessing, ammo reward, tournament.
package com.belvofen.stub

import com.belvofen.binco.BincoInterface
import com.belvofen.pzoprotocol.AdminPanelRequestBin
import com.belvofen.pzoprotocol.AdminPanelResponseBin
import com.belvofen.pzoprotocol.chat.BesideChatMessageResponseBin
import com.belvofen.pzoprotocol.rewards.BlessingPickRequestBin
import com.belvofen.pzoprotocol.rewards.BlessingPickResponseBin
import com.belvofen.pzoprotocol.rewards.PickAmmoRewardRequestBin
import com.belvofen.pzoprotocol.rewards.PickAmmoRewardResponseBin
import com.belvofen.pzoprotocol.tournament.TournamentStateRequestBin
import com.belvofen.pzoprotocol.tournament.TournamentStateResponseBin
import com.belvofen.pzoresources.items.AmmoCatalog
import kotlin.random.Random

/**
 * Blessing rounds follow the clock and are offered now and then to everyone in the world who has not picked in them; the ammo reward
 * is one pack of the caliber picked; the tournament runs between the admin's start and stop.
 */
object Rewards {
    private const val ROUND_MS = 120_000L
    private const val OFFER_MS = 30_000L
    private const val PREMIUM_MS = 15 * 60_000L
    private val startedAtMs = System.currentTimeMillis()

    /** Started by admin op 15: kind "kill" (a monster code) or "collect" (an item code), with each hero's count at the start. */
    class Tournament(val collect: Boolean, val target: String, val count: Int, val startedAtMs: Long) {
        val base = HashMap<Int, Int>()
    }
    @Volatile private var tournament: Tournament? = null

    /** Runs on its own thread from the start: the current round is offered to everyone in the world. */
    fun offerLoop() {
        while (true) {
            Thread.sleep(OFFER_MS)
            val round = round()
            val offer = BesideChatMessageResponseBin(0, "@@BLESSING_OFFER|$round")
            World.sessions.filter { it.inWorld && it.account?.hero?.blessingRoundPicked != round }.forEach { it.send(offer) }
        }
    }

    fun area(s: Session, msg: BincoInterface): Any? {
        val h = s.account?.hero ?: return null
        return synchronized(this) {
            when (msg) {
                is BlessingPickRequestBin -> pickBlessing(s, h, msg.roundId, msg.slot)
                is PickAmmoRewardRequestBin -> pickAmmo(s, h, msg.caliberIndex)
                is TournamentStateRequestBin -> stateFor(h)
                else -> null
            }
        }
    }

    private fun round() = ((System.currentTimeMillis() - startedAtMs) / ROUND_MS + 1).toInt()

    /** The six rewards of a round: 1 premium for 15 minutes, 2 armour repair kit, 3 weapon repair kit. */
    private fun rewardsOf(round: Int) = Random(round).let { r -> List(6) { 1 + r.nextInt(3) } }

    private fun pickBlessing(s: Session, h: World.Hero, round: Int, slot: Int): BlessingPickResponseBin {
        val rewards = rewardsOf(round)
        val reward = rewards.getOrNull(slot)
        val code = when {
            // A round offered earlier may still be picked: the overlay keeps the round it opened with.
            round !in 1..round() || reward == null -> 1
            h.blessingRoundPicked == round -> 2
            reward != 1 && h.bagFull() -> 3
            else -> 0
        }
        if (code != 0) return BlessingPickResponseBin(code, slot, rewards)
        h.blessingRoundPicked = round
        if (reward == 1) {
            h.premiumUntilMs = maxOf(h.premiumUntilMs, System.currentTimeMillis()) + PREMIUM_MS
            s.pushHeroData()
        } else {
            World.newItem(if (reward == 2) "item_arm_rem" else "item_repair_guns")?.let { h.items += it }
            s.pushInventory()
        }
        log("${h.name} picked blessing slot $slot of round $round: reward $reward")
        return BlessingPickResponseBin(0, slot, rewards)
    }

    /** One pack of the picker's ammo (bb, as the dialog offers by default) for the caliber at that index. */
    private fun pickAmmo(s: Session, h: World.Hero, index: Int): PickAmmoRewardResponseBin {
        val id = AmmoCatalog.PICKER_CALIBERS.getOrNull(index)?.let { AmmoCatalog.bbAmmoId(it) }
        val item = id?.let { World.templates[it] }?.let { World.itemFrom(it, it.optInt("packsize", 1)) }
        val code = when {
            item == null || h.ammoRewards <= 0 -> 1
            h.bagFull() -> 3
            else -> 0
        }
        if (code != 0) return PickAmmoRewardResponseBin(code)
        h.ammoRewards--
        h.items += item!!
        s.pushInventory()
        log("${h.name} took ammo reward ${item.type} x${item.count}")
        return PickAmmoRewardResponseBin(0)
    }

    private fun scoreOf(t: Tournament, h: World.Hero): Int {
        val now = if (t.collect) h.items.filter { it.type == t.target }.sumOf { it.count } else when (t.target) {
            "zombi" -> h.killsZombie
            "dog" -> h.killsDog
            "kaban" -> h.killsKaban
            else -> 0
        }
        return (now - t.base.getOrPut(h.id) { now }).coerceAtLeast(0)
    }

    private fun stateFor(h: World.Hero): TournamentStateResponseBin {
        val t = tournament ?: return TournamentStateResponseBin(false, 0, "", "", 0, 0, "", 0L)
        val board = World.sessions.mapNotNull { it.account?.hero }.distinct()
            .map { it.name to scoreOf(t, it) }.sortedByDescending { it.second }
        return TournamentStateResponseBin(true, if (t.collect) 1 else 0, t.target, t.target, t.count, scoreOf(t, h),
            board.joinToString(";") { "${it.first}|${it.second}" }, t.startedAtMs)
    }

    private fun pushTournament() = World.sessions.forEach { s -> s.account?.hero?.let { s.send(stateFor(it)) } }

    /** Admin op 15: kind in the name field, target code in the text, count in the first number. */
    fun startTournament(s: Session, r: AdminPanelRequestBin): AdminPanelResponseBin = synchronized(this) {
        val t = Tournament(r.targetPlayerName == "collect", r.stringParam, r.intParam1.coerceAtLeast(1), System.currentTimeMillis())
        tournament = t
        // Everyone's score starts from what they have now.
        synchronized(World) { World.accounts.values.toList() }.forEach { scoreOf(t, it.hero) }
        pushTournament()
        log("tournament started: ${r.targetPlayerName} ${t.target} x${t.count}")
        AdminPanelResponseBin(true, "")
    }

    /** Admin op 16. */
    fun stopTournament(s: Session, r: AdminPanelRequestBin): AdminPanelResponseBin = synchronized(this) {
        if (tournament == null) return AdminPanelResponseBin(false, "Турнир не идёт")
        tournament = null
        pushTournament()
        log("tournament stopped")
        AdminPanelResponseBin(true, "")
    }
}
