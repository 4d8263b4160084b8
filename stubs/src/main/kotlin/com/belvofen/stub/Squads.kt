// Stand-in game server for local runs and tests; not the real server. Squads and squad chat.
package com.belvofen.stub

import com.belvofen.binco.BincoInterface
import com.belvofen.pzoprotocol.squad.SquadChatHistoryRequestBin
import com.belvofen.pzoprotocol.squad.SquadChatHistoryResponseBin
import com.belvofen.pzoprotocol.squad.SquadChatMessageRequestBin
import com.belvofen.pzoprotocol.squad.SquadChatMessageResponseBin
import com.belvofen.pzoprotocol.squad.SquadErrorResponseBin
import com.belvofen.pzoprotocol.squad.SquadInviteAcceptRequestBin
import com.belvofen.pzoprotocol.squad.SquadInviteDeclineRequestBin
import com.belvofen.pzoprotocol.squad.SquadInviteRequestBin
import com.belvofen.pzoprotocol.squad.SquadInviteResponseBin
import com.belvofen.pzoprotocol.squad.SquadKickRequestBin
import com.belvofen.pzoprotocol.squad.SquadLeaveRequestBin
import com.belvofen.pzoprotocol.squad.SquadStateResponseBin

private const val SQUAD_MAX = 4

/** A squad: its leader's hero id, the members' hero ids (leader included) and its chat. */
private class Squad(var leaderId: Int) {
    val members = mutableListOf(leaderId)
    val chat = ArrayDeque<World.ChatRecord>()
}

private val squads = mutableListOf<Squad>()
// Open invites as (inviter id, target id).
private val squadInvites = mutableSetOf<Pair<Int, Int>>()

private fun squadOf(heroId: Int) = squads.firstOrNull { heroId in it.members }

fun sessionById(heroId: Int) = World.sessions.firstOrNull { it.account?.hero?.id == heroId }

private fun Squad.sendAll(msg: BincoInterface) = members.forEach { sessionById(it)?.send(msg) }

private fun Squad.remove(heroId: Int) {
    members.remove(heroId)
    sessionById(heroId)?.send(SquadStateResponseBin(0, emptyList()))
    if (members.size < 2) {
        squads.remove(this)
        members.forEach { sessionById(it)?.send(SquadStateResponseBin(0, emptyList())) }
        return
    }
    if (leaderId == heroId) leaderId = members.first()
    sendAll(SquadStateResponseBin(leaderId, members.toList()))
}

fun squads(s: Session, msg: BincoInterface): Any? {
    val me = s.account?.hero ?: return null
    return synchronized(squads) {
        squadAction(me, msg)?.also { reply ->
            val result = (reply as? SquadErrorResponseBin)?.message ?: squadOf(me.id)?.members ?: "no squad"
            log("${s.peer}: ${me.name} ${msg::class.java.simpleName} -> $result")
        }
    }
}

private fun squadAction(me: World.Hero, msg: BincoInterface): Any? {
    val mine = squadOf(me.id)
    when (msg) {
        is SquadInviteRequestBin -> {
            val target = sessionById(msg.playerId)?.account?.hero
            val error = when {
                target == null -> "Игрок не в сети"
                target.id == me.id -> "Нельзя пригласить себя"
                squadOf(target.id) != null -> "${target.name} уже в отряде"
                mine != null && mine.leaderId != me.id -> "Приглашать может только лидер отряда"
                mine != null && mine.members.size >= SQUAD_MAX -> "Отряд заполнен"
                else -> null
            }
            if (error != null) return SquadErrorResponseBin(error)
            squadInvites.add(me.id to target!!.id)
            sessionById(target.id)?.send(SquadInviteResponseBin(me.name, me.id))
        }
        is SquadInviteAcceptRequestBin -> {
            if (!squadInvites.remove(msg.inviterPlayerId to me.id)) return SquadErrorResponseBin("Приглашение устарело")
            if (mine != null) return SquadErrorResponseBin("Вы уже в отряде")
            val squad = squadOf(msg.inviterPlayerId) ?: Squad(msg.inviterPlayerId).also { squads.add(it) }
            if (squad.members.size >= SQUAD_MAX) return SquadErrorResponseBin("Отряд заполнен")
            squad.members.add(me.id)
            squad.sendAll(SquadStateResponseBin(squad.leaderId, squad.members.toList()))
        }
        is SquadInviteDeclineRequestBin -> if (squadInvites.remove(msg.inviterPlayerId to me.id))
            sessionById(msg.inviterPlayerId)?.send(SquadErrorResponseBin("${me.name} отклонил приглашение в отряд"))
        is SquadLeaveRequestBin -> mine?.remove(me.id) ?: return SquadErrorResponseBin("Вы не в отряде")
        is SquadKickRequestBin -> when {
            mine == null || mine.leaderId != me.id -> return SquadErrorResponseBin("Исключать может только лидер отряда")
            msg.playerId == me.id || msg.playerId !in mine.members -> return SquadErrorResponseBin("Этого игрока нет в отряде")
            else -> mine.remove(msg.playerId)
        }
        is SquadChatMessageRequestBin -> mine?.let {
            val line = World.addChat(it.chat, me.name, msg.text)
            it.sendAll(SquadChatMessageResponseBin(it.leaderId, me.name, msg.text, line.sentAtMs))
        }
        is SquadChatHistoryRequestBin -> return mine?.let { SquadChatHistoryResponseBin(it.leaderId, World.pack(it.chat)) } ?: Unit
        else -> return null
    }
    return Unit
}
