// Stand-in game server for local runs and tests; not the real server. Skills and perk points, perks reset, nick change, achievements.
package com.belvofen.stub

import com.belvofen.binco.BincoInterface
import com.belvofen.pzoprotocol.auth.RenameRequestBin
import com.belvofen.pzoprotocol.auth.RenameResponseBin
import com.belvofen.pzoprotocol.chat.BesideChatMessageResponseBin
import com.belvofen.pzoprotocol.skills.LearnSkillRequestBin
import com.belvofen.pzoprotocol.skills.LearnSkillResponseBin
import com.belvofen.pzoprotocol.skills.ResetPerksRequestBin
import com.belvofen.pzoprotocol.skills.ResetPerksResponseBin
import com.belvofen.pzoprotocol.states.StringFieldBin
import org.json.JSONObject
import kotlin.math.ceil
import kotlin.math.pow

// The cooldown and the price the client names ("раз в 24 часа"; PdaDialog's nick change price).
private const val RESET_COOLDOWN_MS = 24 * 3600 * 1000L
private const val RENAME_PRICE = 500

private class Achievement(val id: String, val label: String, val target: Int, val counter: (World.Hero) -> Int)

// The kill achievements of the client's AchievementsDialog.
private val ACHIEVEMENTS = listOf(
    Achievement("KABAN_100", "Гроза кабанов I", 100) { it.killsKaban },
    Achievement("KABAN_1000", "Гроза кабанов II", 1000) { it.killsKaban },
    Achievement("ZOMBI_500", "Зачистка", 500) { it.killsZombie },
    Achievement("DOG_200", "Охота", 200) { it.killsDog },
)

/** The skill files of assets/skills by id: branch (0 combat, 1 survival, 2 support), price in perk points, minLevel. */
private val skillFiles: Map<Int, JSONObject> by lazy {
    World.asset("skills")?.listFiles { f -> f.name.endsWith(".json") }.orEmpty()
        .map { JSONObject(it.readText()) }.associateBy { it.getInt("id") }
}

fun skills(s: Session, msg: BincoInterface): Any? {
    val h = s.account?.hero ?: return null
    val reply: BincoInterface = synchronized(h) {
        when (msg) {
            is LearnSkillRequestBin -> learn(h, msg.skill)
            is ResetPerksRequestBin -> resetPerks(h)
            is RenameRequestBin -> rename(s, h, msg.newName)
            else -> return null
        }
    }
    log("${h.name}: ${msg::class.java.simpleName} -> ${(reply as? RenameResponseBin)?.message ?: reply}")
    return reply
}

/** A kill's combat experience (doubled with premium, as the PDA's help says), shown as the client's @@EXP popup. */
fun Session.killExp(h: World.Hero) {
    val exp = KILL_EXP * if (h.premiumUntilMs > System.currentTimeMillis()) 2 else 1
    h.combatExp += exp
    send(BesideChatMessageResponseBin(h.id, "@@EXP|0|$exp"))
    pushHeroData()
}
private const val KILL_EXP = 10

private fun exp(h: World.Hero, branch: Int) = when (branch) {
    0 -> h.combatExp
    1 -> h.survivalExp
    else -> h.supportExp
}

private fun spent(h: World.Hero, branch: Int) = when (branch) {
    0 -> h.combatExpSpent
    1 -> h.survivalExpSpent
    else -> h.supportExpSpent
}

/** The branch level the PDA shows for that experience: from level L to L+1 takes ceil(150 × L^1.5). */
private fun branchLevel(xp: Int): Int {
    var level = 1
    var left = xp.toLong()
    while (left >= ceil(150.0 * level.toDouble().pow(1.5)).toLong()) left -= ceil(150.0 * level++.toDouble().pow(1.5)).toLong()
    return level
}

/** One perk point a branch level above the first, less those spent: what the client reads from the *ExpSpent fields. */
fun freePoints(h: World.Hero, branch: Int) = branchLevel(exp(h, branch)) - 1 - spent(h, branch)

private fun learn(h: World.Hero, id: Int): LearnSkillResponseBin {
    val skill = skillFiles[id] ?: return LearnSkillResponseBin.NOT_ENOUGH_EXP
    val branch = skill.getInt("branch")
    val price = skill.getInt("price")
    return when {
        id in h.skills -> LearnSkillResponseBin.ALREADY_LEARNED
        h.level < skill.optInt("minLevel", 1) || freePoints(h, branch) < price -> LearnSkillResponseBin.NOT_ENOUGH_EXP
        else -> {
            h.skills.add(id)
            when (branch) {
                0 -> h.combatExpSpent += price
                1 -> h.survivalExpSpent += price
                else -> h.supportExpSpent += price
            }
            LearnSkillResponseBin.SUCCESS
        }
    }
}

private fun resetPerks(h: World.Hero): ResetPerksResponseBin {
    val now = System.currentTimeMillis()
    return when {
        now - h.perksResetAtMs < RESET_COOLDOWN_MS -> ResetPerksResponseBin.COOLDOWN
        h.skills.isEmpty() -> ResetPerksResponseBin.NOTHING_TO_RESET
        else -> {
            h.skills.clear()
            h.combatExpSpent = 0
            h.survivalExpSpent = 0
            h.supportExpSpent = 0
            h.perksResetAtMs = now
            ResetPerksResponseBin.SUCCESS
        }
    }
}

/** The account is found under the new name from now on, and everyone on the map sees it (field 7). */
private fun rename(s: Session, h: World.Hero, name: String): RenameResponseBin {
    val a = s.account!!
    val refusal = when {
        name.length !in 3..13 || name.any { it == ' ' || it == '*' } -> "Ник от 3 до 13 символов, без пробела и *"
        h.donatMoney < RENAME_PRICE -> "Недостаточно аномалитов"
        else -> synchronized(World) {
            if (World.accounts[name.lowercase()].let { it != null && it !== a }) "Ник занят"
            else {
                World.accounts.values.remove(a)
                World.accounts[name.lowercase()] = a
                h.name = name
                null
            }
        }
    }
    if (refusal != null) return RenameResponseBin(false, refusal, h.donatMoney, h.name)
    h.donatMoney -= RENAME_PRICE
    s.syncToMap(h, listOf(StringFieldBin(7, name)))
    return RenameResponseBin(true, "Ник изменён", h.donatMoney, name)
}

/** Grants the achievements whose counter reached its target, each announced once as "@@ACH|label". */
fun Session.checkAchievements() {
    val h = account?.hero ?: return
    ACHIEVEMENTS.filter { it.id !in h.achievements && it.counter(h) >= it.target }.forEach {
        h.achievements.add(it.id)
        send(BesideChatMessageResponseBin(h.id, "@@ACH|${it.label}"))
        log("${h.name}: achievement ${it.id}")
    }
}
