// Stand-in game server for local runs and tests; not the real server. Factions: list, members and ranks, invites, wars and peace, chat, clan quests, tag colours.
package com.belvofen.stub

import com.belvofen.binco.BincoInterface
import com.belvofen.pzoprotocol.AdminPanelRequestBin
import com.belvofen.pzoprotocol.AdminPanelResponseBin
import com.belvofen.pzoprotocol.auth.NickColorRequestBin
import com.belvofen.pzoprotocol.auth.NickColorResponseBin
import com.belvofen.pzoprotocol.faction.FactionChangeMemberRankRequestBin
import com.belvofen.pzoprotocol.faction.FactionChatHistoryRequestBin
import com.belvofen.pzoprotocol.faction.FactionChatHistoryResponseBin
import com.belvofen.pzoprotocol.faction.FactionChatMessageRequestBin
import com.belvofen.pzoprotocol.faction.FactionChatMessageResponseBin
import com.belvofen.pzoprotocol.faction.FactionClanQuestActionRequestBin
import com.belvofen.pzoprotocol.faction.FactionClanQuestActionResponseBin
import com.belvofen.pzoprotocol.faction.FactionClanQuestStateRequestBin
import com.belvofen.pzoprotocol.faction.FactionClanQuestStateResponseBin
import com.belvofen.pzoprotocol.faction.FactionDeclareWarRequestBin
import com.belvofen.pzoprotocol.faction.FactionEndWarRequestBin
import com.belvofen.pzoprotocol.faction.FactionErrorResponseBin
import com.belvofen.pzoprotocol.faction.FactionInviteAcceptRequestBin
import com.belvofen.pzoprotocol.faction.FactionInviteDeclineRequestBin
import com.belvofen.pzoprotocol.faction.FactionInvitePlayerRequestBin
import com.belvofen.pzoprotocol.faction.FactionInviteResponseBin
import com.belvofen.pzoprotocol.faction.FactionKickMemberRequestBin
import com.belvofen.pzoprotocol.faction.FactionLeaveRequestBin
import com.belvofen.pzoprotocol.faction.FactionListRequestBin
import com.belvofen.pzoprotocol.faction.FactionListResponseBin
import com.belvofen.pzoprotocol.faction.FactionMyDetailsRequestBin
import com.belvofen.pzoprotocol.faction.FactionMyDetailsResponseBin
import com.belvofen.pzoprotocol.faction.FactionTagColorsResponseBin
import com.belvofen.pzoprotocol.states.StringFieldBin
import com.belvofen.pzoresources.shop.FactionTagColor

private const val FACTION_MAX_MEMBERS = 50
// The names the client's FactionUi reads back from the tag over a player's head (Player field 8).
private val FACTION_NAMES = listOf("Вольные", "Горизонт", "Наемники", "Инквизиция", "Бандиты")
private const val QUEST_ROTATE_MS = 3_600_000L

/** Clan quest kinds: 1 mutants killed, 2 players killed, by the members since the quest was taken. */
private val QUEST_TARGETS = mapOf(1 to 20, 2 to 5)

private fun questCount(kind: Int, h: World.Hero) =
    if (kind == 1) h.killsZombie + h.killsDog + h.killsKaban else h.killsPlayer

private class Faction(val id: Int) {
    var deputy = ""
    val tiers = HashMap<String, Int>()
    var peaceOfferFrom = 0
    var tagColor = ""
    val chat = ArrayDeque<World.ChatRecord>()
    var questKind = 0
    var questStart = 0

    val members get() = synchronized(World) { World.accounts.values.map { it.hero }.filter { it.factionId == id } }
    val leader get() = members.firstOrNull { it.factionIsLeader }
    val tierMax get() = if (id == 5) 5 else 4

    fun slot(h: World.Hero) = when {
        h.factionIsLeader -> "L"
        h.name == deputy -> "D"
        else -> (tiers[h.name] ?: 1).toString()
    }

    fun sendAll(msg: BincoInterface) = members.forEach { World.sessionOf(it.name)?.send(msg) }

    fun questProgress() = (members.sumOf { questCount(questKind, it) } - questStart).coerceAtLeast(0)
}

private val factions = (1..5).associateWith { Faction(it) }
// Factions at war, each pair as a set of two ids.
private val wars = mutableSetOf<Set<Int>>()
// Open invites: (inviter id, target id) to the faction.
private val factionInvites = HashMap<Pair<Int, Int>, Int>()

fun factionTag(id: Int) = FACTION_NAMES.getOrElse(id - 1) { "" }

private fun war(a: Int, b: Int) = if (setOf(a, b) in wars) 1 else 0

/** Moves a hero into a faction (0: out of any), then pushes its hero data and its tag to the map. */
private fun setFaction(h: World.Hero, fid: Int, leader: Boolean = false) {
    factions.values.forEach { f -> f.tiers.remove(h.name); if (f.deputy == h.name) f.deputy = "" }
    h.factionId = fid
    h.factionIsLeader = leader
    World.sessionOf(h.name)?.let {
        it.pushHeroData()
        it.syncToMap(h, listOf(StringFieldBin(8, factionTag(fid))))
    }
}

/** Admin op 10: the target becomes the leader of the faction named by id; the former leader stays a member. */
fun setFactionLeader(s: Session, r: AdminPanelRequestBin): AdminPanelResponseBin = synchronized(factions) {
    val h = World.find(r.targetPlayerName)?.hero ?: return AdminPanelResponseBin(false, "Игрок ${r.targetPlayerName} не найден")
    val f = factions[r.stringParam.trim().toIntOrNull()] ?: return AdminPanelResponseBin(false, "Id группировки: от 1 до 5")
    f.leader?.let { old -> old.factionIsLeader = false; World.sessionOf(old.name)?.pushHeroData() }
    setFaction(h, f.id, leader = true)
    log("admin: ${h.name} leads faction ${f.id}")
    AdminPanelResponseBin(true, "${h.name} — глава группировки «${factionTag(f.id)}»")
}

fun factions(s: Session, msg: BincoInterface): Any? {
    val me = s.account?.hero ?: return null
    return synchronized(factions) {
        factionAction(s, me, msg)?.also { reply ->
            if (msg is FactionListRequestBin) return@also
            val result = (reply as? FactionErrorResponseBin)?.message ?: "faction ${me.factionId}"
            log("${s.peer}: ${me.name} ${msg::class.java.simpleName} -> $result")
        }
    }
}

private fun factionAction(s: Session, me: World.Hero, msg: BincoInterface): Any? {
    val mine = factions[me.factionId]
    val commands = mine != null && (me.factionIsLeader || me.name == mine.deputy)
    fun member(name: String) = mine?.members?.firstOrNull { it.name.equals(name, ignoreCase = true) }
    when (msg) {
        is FactionListRequestBin -> {
            s.send(FactionTagColorsResponseBin((1..5).joinToString("|") { factions.getValue(it).tagColor }))
            return factionList()
        }
        is FactionMyDetailsRequestBin -> return details(me)
        is FactionInvitePlayerRequestBin -> {
            val target = sessionById(msg.targetPlayerId)?.account?.hero
            val error = when {
                !commands -> "Приглашать могут глава и заместитель"
                target == null -> "Игрок не в сети"
                target.factionId != 0 -> "${target.name} уже в группировке"
                mine!!.members.size >= FACTION_MAX_MEMBERS -> "Группировка заполнена"
                else -> null
            }
            if (error != null) return FactionErrorResponseBin(error)
            factionInvites[me.id to target!!.id] = me.factionId
            World.sessionOf(target.name)?.send(FactionInviteResponseBin(me.name, me.id, me.factionId, factionTag(me.factionId)))
        }
        is FactionInviteAcceptRequestBin -> {
            val fid = factionInvites.remove(msg.inviterPlayerId to me.id) ?: return FactionErrorResponseBin("Приглашение устарело")
            if (mine != null) return FactionErrorResponseBin("Вы уже в группировке")
            setFaction(me, fid)
        }
        is FactionInviteDeclineRequestBin -> if (factionInvites.remove(msg.inviterPlayerId to me.id) != null)
            sessionById(msg.inviterPlayerId)?.send(FactionErrorResponseBin("${me.name} отклонил приглашение в группировку"))
        is FactionChangeMemberRankRequestBin -> {
            val m = member(msg.memberLogin)
            if (!me.factionIsLeader || m == null || m.factionIsLeader) return FactionErrorResponseBin("Звания меняет только глава")
            val tier = if (m.name == mine!!.deputy) mine.tierMax + 1 else mine.tiers[m.name] ?: 1
            val next = tier + msg.direction.coerceIn(-1, 1)
            when {
                next < 1 || next > mine.tierMax + 1 -> return FactionErrorResponseBin("Звание не изменить")
                next > mine.tierMax && mine.deputy.isNotEmpty() -> return FactionErrorResponseBin("Заместитель уже есть: ${mine.deputy}")
                next > mine.tierMax -> mine.deputy = m.name
                else -> { if (m.name == mine.deputy) mine.deputy = ""; mine.tiers[m.name] = next }
            }
        }
        is FactionKickMemberRequestBin -> {
            val m = member(msg.memberLogin)
            if (!commands) return FactionErrorResponseBin("Исключать могут глава и заместитель")
            if (m == null || m.factionIsLeader || m === me) return FactionErrorResponseBin("Этого игрока нельзя исключить")
            setFaction(m, 0)
        }
        is FactionLeaveRequestBin -> when {
            mine == null -> return FactionErrorResponseBin("Вы не в группировке")
            me.factionIsLeader -> return FactionErrorResponseBin("Глава не может покинуть группировку")
            else -> setFaction(me, 0)
        }
        is FactionDeclareWarRequestBin -> {
            val other = factions[msg.targetFactionId]
            when {
                !commands -> return FactionErrorResponseBin("Войну объявляют глава и заместитель")
                other == null || other === mine -> return FactionErrorResponseBin("Нет такой группировки")
                war(me.factionId, other.id) == 1 -> return FactionErrorResponseBin("Война уже идёт")
            }
            wars.add(setOf(me.factionId, other!!.id))
        }
        // Peace is made when the other side has offered it or has no leader to answer; otherwise it is offered.
        is FactionEndWarRequestBin -> {
            val other = factions[msg.targetFactionId]
            if (!commands) return FactionErrorResponseBin("Мир заключают глава и заместитель")
            if (other == null || war(me.factionId, other.id) == 0) return FactionErrorResponseBin("Войны с этой группировкой нет")
            if (mine!!.peaceOfferFrom != other.id && other.leader != null) {
                other.peaceOfferFrom = me.factionId
                return FactionErrorResponseBin("Предложение мира отправлено")
            }
            wars.remove(setOf(me.factionId, other.id))
            if (mine.peaceOfferFrom == other.id) mine.peaceOfferFrom = 0
        }
        is FactionChatMessageRequestBin -> mine?.let {
            val line = World.addChat(it.chat, me.name, msg.text)
            it.sendAll(FactionChatMessageResponseBin(it.id, me.name, msg.text, line.sentAtMs))
        }
        is FactionChatHistoryRequestBin -> return mine?.let { FactionChatHistoryResponseBin(it.id, World.pack(it.chat)) } ?: Unit
        is FactionClanQuestStateRequestBin -> return questState(mine)
        is FactionClanQuestActionRequestBin -> {
            val (ok, text) = when {
                mine == null -> false to "Вы не в группировке"
                msg.action == 0 && mine.questKind > 0 -> false to "Задание уже взято"
                msg.action == 0 -> {
                    mine.questKind = offeredKind()
                    mine.questStart = mine.members.sumOf { questCount(mine.questKind, it) }
                    true to "Задание взято"
                }
                mine.questKind == 0 -> false to "Нет активного задания"
                else -> { mine.questKind = 0; true to "Задание отменено" }
            }
            s.send(FactionClanQuestActionResponseBin(ok, text))
            return questState(mine)
        }
        is NickColorRequestBin -> {
            val (ok, text) = when {
                mine == null || !me.factionIsLeader -> false to "Цвет тега покупает глава группировки"
                msg.color !in FactionTagColor.COLORS -> false to "Этот цвет недоступен"
                me.donatMoney < FactionTagColor.PRICE -> false to "Недостаточно аномалитов: нужно ${FactionTagColor.PRICE}"
                else -> {
                    me.donatMoney -= FactionTagColor.PRICE
                    mine.tagColor = msg.color
                    true to "Цвет тега изменён"
                }
            }
            val pipe = (1..5).joinToString("|") { factions.getValue(it).tagColor }
            if (ok) World.sessions.forEach { it.send(FactionTagColorsResponseBin(pipe)) }
            return NickColorResponseBin(ok, text, me.donatMoney, mine?.tagColor ?: "", pipe)
        }
        else -> return null
    }
    return Unit
}

private fun factionList(): FactionListResponseBin {
    fun count(id: Int) = factions.getValue(id).members.size
    fun level(id: Int) = 1 + count(id) / 10
    return FactionListResponseBin(
        count1 = count(1), level1 = level(1), count2 = count(2), level2 = level(2),
        count3 = count(3), level3 = level(3), war12 = war(1, 2), war13 = war(1, 3), war23 = war(2, 3),
        count4 = count(4), level4 = level(4), war14 = war(1, 4), war24 = war(2, 4), war34 = war(3, 4),
        count5 = count(5), level5 = level(5), war15 = war(1, 5), war25 = war(2, 5), war35 = war(3, 5), war45 = war(4, 5),
    )
}

/** Detail lines as the client's parser reads them: name|level|rank|online|lastMs|slot. */
private fun details(me: World.Hero): FactionMyDetailsResponseBin {
    val f = factions[me.factionId]
    val members = f?.members.orEmpty()
    val lines = members.joinToString("\n") { m ->
        val slot = f!!.slot(m)
        val rank = when (slot) { "L" -> "Глава"; "D" -> "Заместитель"; else -> "Ранг $slot" }
        val online = World.sessionOf(m.name)?.inWorld == true
        "${m.name}|${m.level}|$rank|${if (online) 1 else 0}|${if (online) System.currentTimeMillis() else 0}|$slot"
    }
    return FactionMyDetailsResponseBin(
        factionId = me.factionId,
        isLeader = me.factionIsLeader,
        membersCsv = members.joinToString(",") { it.name },
        warsCsv = (1..5).filter { f != null && war(f.id, it) == 1 }.joinToString(","),
        leaderName = f?.leader?.name ?: "",
        memberCount = members.size,
        maxMembers = FACTION_MAX_MEMBERS,
        membersDetailLines = lines,
        peaceOfferFromFactionId = f?.peaceOfferFrom ?: 0,
        isDeputy = f != null && me.name == f.deputy,
    )
}

/** The offered kind rotates every hour. */
private fun offeredKind() = 1 + (System.currentTimeMillis() / QUEST_ROTATE_MS % QUEST_TARGETS.size).toInt()

private fun questState(f: Faction?): FactionClanQuestStateResponseBin {
    val offered = if (f == null || f.questKind > 0) 0 else offeredKind()
    val active = f?.questKind ?: 0
    val nextRotate = (System.currentTimeMillis() / QUEST_ROTATE_MS + 1) * QUEST_ROTATE_MS
    return FactionClanQuestStateResponseBin(
        nextRotate, offered, QUEST_TARGETS[offered] ?: 0, active, QUEST_TARGETS[active] ?: 0,
        if (active > 0) f!!.questProgress() else 0, 0, 0,
    )
}
