/*
 * Checks player info and mail on two paths. Pushes routed by TestGdx.push go straight into
 * GameState. The hero's mailbox calls go out as requests and come back through ResponseWithIDBin
 * replies. In the second test the test plays the server on TestGdx.server: it reads frames,
 * answers chosen requests by their id, and waits for GameState to change, because replies are
 * applied on another thread. The test also checks which follow-up requests each mail reply sets
 * off.
 */
package com.belvofen.pzocore.handlers

import com.belvofen.binco.BincoDecoder
import com.belvofen.binco.BincoInterface
import com.belvofen.pzocore.TestGdx
import com.belvofen.pzocore.entities.Hero
import com.belvofen.pzocore.game.GameState.HudPopup.WorldToast
import com.belvofen.pzocore.game.GameState.MailboxEntryUi
import com.belvofen.pzoprotocol.GetHeroDataRequestBin
import com.belvofen.pzoprotocol.GetPlayerInfoResponseBin
import com.belvofen.pzoprotocol.PingRequestBin
import com.belvofen.pzoprotocol.RequestWithIDBin
import com.belvofen.pzoprotocol.ResponseWithIDBin
import com.belvofen.pzoprotocol.postal.ClaimMailResponseBin
import com.belvofen.pzoprotocol.postal.DeleteMailResponseBin
import com.belvofen.pzoprotocol.postal.GetMailboxRequestBin
import com.belvofen.pzoprotocol.postal.GetMailboxResponseBin
import com.belvofen.pzoprotocol.postal.GetMailboxResponseBin.EntryBin
import com.belvofen.pzoprotocol.postal.MarkMailReadRequestBin
import com.belvofen.pzoprotocol.postal.MarkMailReadResponseBin
import com.belvofen.pzoprotocol.postal.NewMessageResponseBin
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.io.DataInputStream
import java.io.DataOutputStream
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** Player info and mail as the client joins them: pushes through HandlersRouter, replies through their requests. */
class MailTest {
    private val state = TestGdx.gameState()

    private fun push(msg: BincoInterface) = TestGdx.push(state, msg)

    @Test
    fun playerInfoAndNewMailReachTheirState() {
        state.hero = Hero(7, state.connection, state)
        // Only a few of the many fields are checked. The learned skill ids stay as the text "1,4".
        push(GetPlayerInfoResponseBin(8, "Волк", "default", 80f, 100f, 90, "weapon_aps", "", "", "armor_jacket", 5, 5, 5,
            "", "", "", "", false, 3, 10f, 1.7f, 400, 0.3f, 1f, 0.05f, 1.5f, false, 120f, 180f, "1,4", -1, -1, -1, -1, 2,
            "armor_helm", "", 0, 0, 0, "", ""))
        val info = state.viewedPlayerInfo!!
        assertEquals(listOf(8, "Волк", 3, "weapon_aps", "armor_helm", 2, "1,4"),
            listOf(state.viewedPlayerId, info.name, info.level, info.gunType, info.helmetType, info.factionId, info.learnedSkillIds))

        // The flag is set first so the assertions can show that a new message clears it.
        state.suppressPostalHudBlink = true
        push(NewMessageResponseBin())
        // A new message adds a WorldToast to the end of hudPopups.
        assertEquals(WorldToast(3, "Почта", "Новое письмо", 16), state.hudPopups.last())
        assertFalse(state.suppressPostalHudBlink)
    }

    @Test
    fun mailboxRepliesComeBackThroughTheirRequests() {
        val hero = Hero(7, state.connection, state).also { state.hero = it }
        try {
            state.connection.create()
            TestGdx.server.accept().use { s ->
                s.soTimeout = 5000
                val input = DataInputStream(s.getInputStream())
                val out = DataOutputStream(s.getOutputStream())
                // Pings and any frame that is neither GetHeroDataRequestBin nor an id-carrying
                // request are skipped, so only mail and hero requests get answered.
                fun next(): BincoInterface {
                    while (true) {
                        val m = BincoDecoder.decode(ByteArray(input.readInt()).also(input::readFully))
                        if (m is GetHeroDataRequestBin || (m is RequestWithIDBin && m.request !is PingRequestBin)) return m
                    }
                }
                // The reply carries the request's own id, so the client hands it to that request's
                // handler. It is flushed at once, and the inner request is returned so the caller
                // can check its type.
                fun answer(r: BincoInterface, reply: BincoInterface): BincoInterface {
                    val bytes = ResponseWithIDBin((r as RequestWithIDBin).id, reply).toMessage()
                    out.writeInt(bytes.size)
                    out.write(bytes)
                    out.flush()
                    return r.request
                }
                // Polls up to 100 times, 50 ms apart, which is about five seconds. It never fails
                // on its own; the assertion after it does.
                fun await(what: () -> Boolean) = repeat(100) { if (!what()) Thread.sleep(50) }

                hero.requestMailbox()
                val incoming = EntryBin(1, "Волк", "привет", 300, "", 0, false, false, 1000L, false)
                val outgoing = EntryBin(2, "Волк", "ответ", 0, "", 0, false, true, 2000L, true)
                assertTrue(answer(next(), GetMailboxResponseBin(listOf(incoming, outgoing))) is GetMailboxRequestBin)
                await { state.mailboxEntries.isNotEmpty() }
                assertEquals(listOf(MailboxEntryUi(1, "Волк", "привет", 300, "", 0, false, false, 1000L, false),
                    MailboxEntryUi(2, "Волк", "ответ", 0, "", 0, false, true, 2000L, true)), state.mailboxEntries)
                // Only the first entry counts as unread incoming mail: once the mailbox holds only
                // the second, this turns false.
                assertTrue(state.hasUnreadIncomingMail())

                // A claim that succeeds asks again for the hero (its money and bag) and for the mailbox.
                hero.claimMail(1)
                answer(next(), ClaimMailResponseBin.SUCCESS)
                // The two follow-up requests may arrive in either order, so both are read and then
                // searched by type.
                val after = listOf(next(), next())
                assertTrue(after.any { it is GetHeroDataRequestBin })
                // Only the mailbox request carries an id, so that is the one answered, with the
                // claimed letter gone.
                answer(after.first { it is RequestWithIDBin }, GetMailboxResponseBin(listOf(outgoing)))
                await { state.mailboxEntries.size == 1 }
                assertFalse(state.hasUnreadIncomingMail())

                // A letter already gone refreshes nothing; a letter marked read does.
                val deleted = CountDownLatch(1)
                // The latch waits up to five seconds for the delete callback, which runs on
                // another thread, before the next request is made.
                hero.deleteMail(1) { deleted.countDown() }
                answer(next(), DeleteMailResponseBin.NOT_FOUND)
                deleted.await(5, TimeUnit.SECONDS)
                hero.markMailRead(2)
                val mark = next()
                assertTrue(answer(mark, MarkMailReadResponseBin.SUCCESS) is MarkMailReadRequestBin)
                // After a successful mark-read, the next request read has to be a fresh mailbox
                // request.
                assertTrue((next() as RequestWithIDBin).request is GetMailboxRequestBin)
            }
        } finally {
            state.connection.dispose()
        }
    }
}
