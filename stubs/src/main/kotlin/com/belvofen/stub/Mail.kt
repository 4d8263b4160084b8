// Stand-in game server for local runs and tests; not the real server. Mail, private messages and player info.
package com.belvofen.stub

import com.belvofen.binco.BincoInterface
import com.belvofen.pzoprotocol.AdminPanelRequestBin
import com.belvofen.pzoprotocol.AdminPanelResponseBin
import com.belvofen.pzoprotocol.GetPlayerInfoRequestBin
import com.belvofen.pzoprotocol.GetPlayerInfoResponseBin
import com.belvofen.pzoprotocol.postal.ClaimMailRequestBin
import com.belvofen.pzoprotocol.postal.ClaimMailResponseBin
import com.belvofen.pzoprotocol.postal.DeleteMailRequestBin
import com.belvofen.pzoprotocol.postal.DeleteMailResponseBin
import com.belvofen.pzoprotocol.postal.GetMailboxResponseBin.EntryBin
import com.belvofen.pzoprotocol.postal.MarkMailReadRequestBin
import com.belvofen.pzoprotocol.postal.MarkMailReadResponseBin
import com.belvofen.pzoprotocol.postal.MessageToPlayerRequestBin
import com.belvofen.pzoprotocol.postal.MessageToPlayerResponseBin
import com.belvofen.pzoprotocol.postal.NewMessageResponseBin
import com.belvofen.pzoresources.items.InventoryCapacity
import java.util.concurrent.atomic.AtomicInteger

private val nextMailId = AtomicInteger(1)

fun mail(s: Session, msg: BincoInterface): Any? {
    val a = s.account ?: return null
    val box = a.mailbox
    // One mailbox locked at a time: a letter is put in the recipient's box before the sender's copy.
    return when (msg) {
        is GetPlayerInfoRequestBin -> World.sessions.mapNotNull { it.account?.hero }
            .firstOrNull { it.id == msg.targetId }?.let(::playerInfoOf) ?: Unit
        is MessageToPlayerRequestBin -> World.find(msg.player)?.let { to ->
            deliver(to, a.hero.name, msg.text)
            synchronized(box) {
                box += EntryBin(nextMailId.getAndIncrement(), to.hero.name, msg.text, 0, "", 0, false, true, System.currentTimeMillis(), true)
            }
            MessageToPlayerResponseBin.SUCCESS
        } ?: MessageToPlayerResponseBin.USER_NOT_FOUND
        is MarkMailReadRequestBin -> synchronized(box) {
            val i = box.indexOfFirst { it.id == msg.mailId }
            if (i < 0) MarkMailReadResponseBin.NOT_FOUND
            else MarkMailReadResponseBin.SUCCESS.also { box[i] = box[i].copy(read = true) }
        }
        is DeleteMailRequestBin -> synchronized(box) {
            if (box.removeIf { it.id == msg.mailId }) DeleteMailResponseBin.SUCCESS else DeleteMailResponseBin.NOT_FOUND
        }
        is ClaimMailRequestBin -> synchronized(box) { claim(s, box, msg.mailId) }
        else -> null
    }?.also { log("${a.login}: ${msg::class.java.simpleName}" + if (it is Enum<*>) " -> $it" else "") }
}

private fun EntryBin.copy(read: Boolean = this.read, claimed: Boolean = this.claimed) =
    EntryBin(id, from, body, money, itemType, itemCount, claimed, read, createdMs, outgoing)

/** Puts an incoming letter in the account's mailbox and tells its player, if online. */
private fun deliver(to: World.Account, from: String, body: String, money: Int = 0, itemType: String = "", itemCount: Int = 0) {
    synchronized(to.mailbox) {
        to.mailbox += EntryBin(nextMailId.getAndIncrement(), from, body, money, itemType, itemCount, false, false, System.currentTimeMillis(), false)
    }
    to.session?.send(NewMessageResponseBin())
}

private fun claim(s: Session, box: MutableList<EntryBin>, id: Int): ClaimMailResponseBin {
    val h = s.account!!.hero
    val i = box.indexOfFirst { it.id == id && !it.outgoing }
    if (i < 0) return ClaimMailResponseBin.NOT_FOUND
    val m = box[i]
    val item = if (m.itemCount > 0) World.newItem(m.itemType, m.itemCount) else null
    return when {
        m.claimed -> ClaimMailResponseBin.ALREADY_CLAIMED
        m.money <= 0 && item == null -> ClaimMailResponseBin.NOTHING_TO_CLAIM
        item != null && h.items.size >= InventoryCapacity.slotsForPremium(h.premiumUntilMs > System.currentTimeMillis()) ->
            ClaimMailResponseBin.NO_SPACE
        else -> {
            h.money += m.money
            item?.let { h.items += it }
            box[i] = m.copy(claimed = true)
            s.pushInventory()
            s.pushMoney()
            ClaimMailResponseBin.SUCCESS
        }
    }
}

/** Admin op 20: one login or "*", "code|body", item count, money. */
fun adminMail(s: Session, r: AdminPanelRequestBin): AdminPanelResponseBin {
    val code = r.stringParam.substringBefore('|')
    if (code.isNotEmpty() && World.templates[code] == null) return AdminPanelResponseBin(false, "Нет предмета $code")
    val to = if (r.targetPlayerName == "*") synchronized(World) { World.accounts.values.toList() }
        else listOfNotNull(World.find(r.targetPlayerName))
    if (to.isEmpty()) return AdminPanelResponseBin(false, "Игрок не найден")
    to.forEach { deliver(it, s.account?.hero?.name ?: "SERVER", r.stringParam.substringAfter('|'), r.intParam2, code, r.intParam1) }
    return AdminPanelResponseBin(true, "Письмо отправлено: ${to.size}")
}

/** The hero as another player's info window reads it, in the decoder's field order. */
fun playerInfoOf(h: World.Hero): GetPlayerInfoResponseBin {
    val worn = listOfNotNull(h.armor, h.helmet, h.boots, h.gloves)
    fun protection(key: String) = worn.sumOf { World.templates[it.type]?.optInt(key) ?: 0 }
    val art = h.artifacts.map { it?.type ?: "" }
    // -1: the slot is empty; else the seconds of charge left.
    val charge = h.artifacts.map { it?.charged()?.dur ?: -1 }
    return GetPlayerInfoResponseBin(
        h.id, h.name, "default", h.life.toFloat(), h.maxLife.toFloat(), h.stamina,
        h.gun?.type ?: "", h.gloves?.type ?: "", h.boots?.type ?: "", h.armor?.type ?: "",
        protection("fizarmor"), protection("ellarmor"), protection("pullarmor"), art[0], art[1], art[2], art[3],
        h.premiumUntilMs > System.currentTimeMillis(), h.level, h.weaponDamage, h.reloadSec, h.weaponRange,
        h.fireRateSec, h.accuracy, 0.05f, 1.5f, false, World.WALK_SPEED, World.RUN_SPEED,
        h.skills.joinToString(","), charge[0], charge[1], charge[2], charge[3], h.factionId, h.helmet?.type ?: "", h.gun?.weaponSkin ?: "",
        protection("chemarmor"), protection("firearmor"), protection("radiationProtection"),
        h.gunSecondary?.type ?: "", h.gunSecondary?.weaponSkin ?: "",
    )
}
