// Stand-in game server for local runs and tests; not the real server. The job areas and what they share.
package com.belvofen.stub

import com.belvofen.binco.BincoInterface
import com.belvofen.pzoprotocol.AdminPanelRequestBin
import com.belvofen.pzoprotocol.AdminPanelResponseBin
import com.belvofen.pzoprotocol.items.RefreshMoneyResponseBin
import com.belvofen.pzoprotocol.items.SyncInventoryResponseBin

/**
 * Each job area answers the messages that are its own: a reply to send, Unit when it sends none,
 * or null for a message it does not know. One file under stubs/src a job area.
 */
val areas: List<(Session, BincoInterface) -> Any?> = listOf(
    Combat::area,
    Rewards::area,
    ::adminArea,
    ::npcArea,
    ::craftingArea,
    ::inventoryArea,
)

/**
 * Admin panel operations whose effect belongs to another job area (forts, tournament, factions, mail),
 * by the op number the dialog sends; the admin area checks the sender first and answers the rest itself.
 */
val adminOps: Map<Int, (Session, AdminPanelRequestBin) -> AdminPanelResponseBin> = mapOf(
    15 to Rewards::startTournament,
    16 to Rewards::stopTournament,
)

fun Session.pushInventory() = account?.hero?.let { send(SyncInventoryResponseBin(inventoryOf(it))) }

fun Session.pushMoney() = account?.hero?.let { send(RefreshMoneyResponseBin(it.money)) }

/** Hero data pushed without an id: the client reads quests, skills, faction and counters only from it. */
fun Session.pushHeroData() = account?.hero?.let { send(heroDataOf(it)) }
