// Stand-in game server for local runs and tests; not the real server. The admin panel.
package com.belvofen.stub

import com.belvofen.binco.BincoInterface
import com.belvofen.pzocore.utils.SuperAdminNames
import com.belvofen.pzoprotocol.AdminPanelRequestBin
import com.belvofen.pzoprotocol.AdminPanelResponseBin
import com.belvofen.pzoprotocol.LoginBannedResponseBin
import com.belvofen.pzoprotocol.states.IntFieldBin
import java.util.concurrent.ConcurrentHashMap

class Ban(val reason: String, val untilMs: Long) {
    val message get() = "Вы забанены" + (if (untilMs == 0L) " навсегда" else " до ${java.time.Instant.ofEpochMilli(untilMs)}") +
        (if (reason.isBlank()) "" else ": $reason")
}

/** Bans by lower-case login; hours 0 bans for good. */
val bans = ConcurrentHashMap<String, Ban>()

/** 5% of the anomalites players pass one another, in hundredths, summed; the exchange adds to it. */
@Volatile var exchangeCommissionKop = 0

/** The login answer for a banned account, or null when it may log in (an ended ban is lifted). */
fun banAnswer(login: String): LoginBannedResponseBin? {
    val ban = bans[login.lowercase()] ?: return null
    if (ban.untilMs != 0L && ban.untilMs < System.currentTimeMillis()) return null.also { bans.remove(login.lowercase()) }
    return LoginBannedResponseBin(ban.message)
}

/** The op's target account: the named player, online or not, or the admin for an empty name. */
fun adminTarget(s: Session, name: String): World.Account? = if (name.isBlank()) s.account else World.find(name.trim())

fun adminRefuse(message: String) = AdminPanelResponseBin(false, message)

fun adminArea(s: Session, msg: BincoInterface): Any? {
    if (msg !is AdminPanelRequestBin) return null
    val me = s.account?.hero ?: return adminRefuse("Нет прав")
    val reply = when {
        !SuperAdminNames.canOpenAdminPanel(me.name) -> adminRefuse("Нет прав")
        else -> adminOps[msg.operation]?.invoke(s, msg) ?: adminOwnOp(s, msg)
    }
    log("${s.peer}: admin op ${msg.operation} by ${me.name} on '${msg.targetPlayerName}' -> ${reply.ok} ${reply.message}")
    return reply
}

private fun adminOwnOp(s: Session, r: AdminPanelRequestBin): AdminPanelResponseBin {
    when (r.operation) {
        9 -> return AdminPanelResponseBin(true, World.sessions.count { it.inWorld }.toString())
        18 -> return AdminPanelResponseBin(true, exchangeCommissionKop.toString())
        !in setOf(2, 3, 4, 5, 6, 7, 8, 12, 14, 17, 19) -> return adminRefuse("Операция ${r.operation} не поддерживается")
    }
    val a = adminTarget(s, r.targetPlayerName) ?: return adminRefuse("Игрок не найден: ${r.targetPlayerName}")
    val h = a.hero
    val online = a.session?.takeIf { it.inWorld }
    when (r.operation) {
        4 -> {
            bans[a.login.lowercase()] = Ban(r.stringParam, if (r.intParam1 <= 0) 0L else System.currentTimeMillis() + r.intParam1 * 3_600_000L)
            a.session?.send(banAnswer(a.login)!!)
            return AdminPanelResponseBin(true, "${h.name} забанен")
        }
        17 -> return if (bans.remove(a.login.lowercase()) != null) AdminPanelResponseBin(true, "${h.name} разбанен")
            else adminRefuse("${h.name} не забанен")
        12, 19 -> {
            val on = if (r.operation == 12) !h.god.also { h.god = !it } else !h.infiniteStamina.also { h.infiniteStamina = !it }
            if (on && r.operation == 12) h.life = h.maxLife
            if (on && r.operation == 19) h.stamina = h.staminaMax
            online?.syncToMap(h, listOf(if (r.operation == 12) IntFieldBin(9, h.life) else IntFieldBin(18, h.stamina)))
            return AdminPanelResponseBin(true, (if (r.operation == 12) "Бессмертие" else "Бесконечная стамина") +
                " ${h.name}: " + if (on) "вкл" else "выкл")
        }
        14 -> {
            if (r.intParam1 < 1) return adminRefuse("Неверное количество: ${r.intParam1}")
            val item = World.newItem(r.stringParam, r.intParam1) ?: return adminRefuse("Неизвестный предмет: ${r.stringParam}")
            h.items.add(item)
            a.session?.pushInventory()
            return AdminPanelResponseBin(true, "${h.name}: выдан ${r.stringParam} x${r.intParam1}")
        }
    }
    val amount = r.stringParam.trim().toIntOrNull()?.takeIf { it > 0 } ?: return adminRefuse("Неверная сумма: ${r.stringParam}")
    when (r.operation) {
        2 -> h.money += amount
        3 -> h.donatMoney += amount
        5 -> h.combatExp += amount
        6 -> h.survivalExp += amount
        7 -> h.supportExp += amount
        8 -> h.battlePassExp += amount
    }
    if (r.operation == 2) a.session?.pushMoney() else a.session?.pushHeroData()
    return AdminPanelResponseBin(true, "${h.name}: +$amount")
}
