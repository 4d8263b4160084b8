// Stand-in game server for local runs and tests; not the real server. Exchange between two players.
package com.belvofen.stub

import com.belvofen.binco.BincoInterface
import com.belvofen.pzoprotocol.exchange.DismissExchangeRequestBin
import com.belvofen.pzoprotocol.exchange.DismissExchangeResponseBin
import com.belvofen.pzoprotocol.exchange.ExchangeItemsUpdateRequestBin
import com.belvofen.pzoprotocol.exchange.ExchangeItemsUpdateResponseBin
import com.belvofen.pzoprotocol.exchange.ExchangeReadyRequestBin
import com.belvofen.pzoprotocol.exchange.ExchangeReadyResponseBin
import com.belvofen.pzoprotocol.exchange.ExchangeUnreadyRequestBin
import com.belvofen.pzoprotocol.exchange.ExchangeUnreadyResponseBin
import com.belvofen.pzoprotocol.exchange.NewExchangeRequestBin
import com.belvofen.pzoprotocol.exchange.NewExchangeResponseBin
import com.belvofen.pzoprotocol.exchange.SubmitExchangeRequestBin
import com.belvofen.pzoprotocol.exchange.SubmitExchangeRequestResponseBin
import com.belvofen.pzoprotocol.exchange.SubmitExchangeResponseBin
import com.belvofen.pzoprotocol.items.ItemBin
import com.belvofen.pzoresources.items.GearTrade
import java.util.concurrent.atomic.AtomicInteger
import kotlin.concurrent.thread

// The client counts down 3 s once both sides are ready and sends nothing when it ends.
private const val COUNTDOWN_MS = 3000L

private class Side(val s: Session) {
    val hero get() = s.account!!.hero
    var ids = listOf<Int>()
    var money = 0
    var ready = false
}

/** One exchange table: the initiator, the target, whether the target accepted, and a change counter. */
private class Deal(val id: Int, val from: Side, val to: Side) {
    var open = false
    var round = 0
    fun side(s: Session) = if (from.s === s) from else to
    fun other(s: Session) = if (from.s === s) to else from
    fun both(msg: BincoInterface) = listOf(from, to).forEach { it.s.send(msg) }
}

private val deals = HashMap<Session, Deal>()
private val nextDealId = AtomicInteger(1)

fun exchange(s: Session, msg: BincoInterface): Any? {
    val h = s.account?.hero ?: return null
    synchronized(deals) {
        val d = deals[s]
        when (msg) {
            is NewExchangeRequestBin -> {
                val to = World.sessions.firstOrNull { it.inWorld && it.account?.hero?.id == msg.playerId }
                if (to == null || to === s || to in deals) return Unit.also { log("${h.name}: no exchange with object ${msg.playerId}") }
                d?.let(::end)
                val deal = Deal(nextDealId.getAndIncrement(), Side(s), Side(to))
                deals[s] = deal
                deals[to] = deal
                s.send(NewExchangeResponseBin(deal.id, to.account!!.hero.name))
                to.send(NewExchangeResponseBin(deal.id, h.name))
            }
            is SubmitExchangeRequestBin -> if (d != null && d.id == msg.id && d.to.s === s) {
                d.open = true
                d.both(SubmitExchangeRequestResponseBin())
            }
            is DismissExchangeRequestBin -> d?.let(::end)
            is ExchangeItemsUpdateRequestBin -> if (d != null && d.open) {
                val me = d.side(s)
                // Only items in the bag that the item rules let change hands are offered.
                val items = h.items.filter { it.id in msg.getItemsList() && tradable(it) }
                me.ids = items.map { it.id }
                me.money = msg.getMoney().coerceIn(0, h.money)
                d.from.ready = false
                d.to.ready = false
                d.round++
                d.other(s).s.send(ExchangeItemsUpdateResponseBin(me.ids, me.money, items, 0))
            }
            is ExchangeReadyRequestBin, is ExchangeUnreadyRequestBin -> if (d != null && d.open) {
                d.side(s).ready = msg is ExchangeReadyRequestBin
                d.round++
                d.other(s).s.send(if (d.side(s).ready) ExchangeReadyResponseBin() else ExchangeUnreadyResponseBin())
                if (d.from.ready && d.to.ready) d.round.let { round ->
                    thread(isDaemon = true) {
                        Thread.sleep(COUNTDOWN_MS)
                        synchronized(deals) { if (deals[s] === d && d.round == round) complete(d) }
                    }
                }
            }
            else -> return null
        }
    }
    log("${h.name}: ${msg::class.java.simpleName}")
    return Unit
}

private fun tradable(item: ItemBin) =
    GearTrade.canTradeOrSell(item.type, World.templates[item.type]?.optBoolean("droppable") == true, false)

private fun end(d: Deal) {
    deals.remove(d.from.s)
    deals.remove(d.to.s)
    d.both(DismissExchangeResponseBin())
}

/** Both ready through the countdown: the offers change bags and purses, and each side gets what it received. */
private fun complete(d: Deal) {
    deals.remove(d.from.s)
    deals.remove(d.to.s)
    val given = listOf(d.from, d.to).associateWith { side ->
        side.hero.items.filter { it.id in side.ids }.also { side.hero.items.removeAll(it) } to side.money.coerceAtMost(side.hero.money)
    }
    for ((side, got) in listOf(d.from to given.getValue(d.to), d.to to given.getValue(d.from))) {
        val h = side.hero
        h.items += got.first
        h.money += got.second - given.getValue(side).second
        side.s.send(SubmitExchangeResponseBin(got.first, h.money, h.donatMoney))
        side.s.pushInventory()
    }
    log("exchange ${d.id}: ${d.from.hero.name} <-> ${d.to.hero.name} done")
}
