/*
 * Drives the HUD's PDA dialog through its own-faction pages as a player would, with server
 * messages pushed into the GameState by TestGdx.push. openMyFaction first registers the hero as
 * map object 7, then sends the faction details, shows the dialog and clicks down to a sub-page by
 * its label text. Each later details call acts as a server refresh, which the dialog rebuilds on
 * act. Only the tag-colour test opens a real connection, and it reads the client's requests from
 * TestGdx.server.
 */
package com.belvofen.pzocore.ui.dialogs

import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.scenes.scene2d.ui.TextButton
import com.badlogic.gdx.scenes.scene2d.ui.TextField
import com.belvofen.binco.BincoDecoder
import com.belvofen.pzocore.AppContext
import com.belvofen.pzocore.TestGdx
import com.belvofen.pzocore.TestGdx.click
import com.belvofen.pzocore.TestGdx.label
import com.belvofen.pzocore.entities.Hero
import com.belvofen.pzocore.game.GameState
import com.belvofen.pzocore.repos.ItemsRepo
import com.belvofen.pzocore.repos.ResourcesRepo
import com.belvofen.pzocore.repos.SkillsRepo
import com.belvofen.pzocore.ui.dialogs.dialogs.pda.PdaDialog
import com.belvofen.pzocore.ui.hud.Hud
import com.belvofen.pzocore.utils.FontSerializer
import com.belvofen.pzoprotocol.RequestWithIDBin
import com.belvofen.pzoprotocol.auth.NickColorRequestBin
import com.belvofen.pzoprotocol.faction.FactionMyDetailsResponseBin
import com.belvofen.pzoprotocol.states.NewObjectResponseBin
import com.belvofen.pzoprotocol.states.StringFieldBin
import com.belvofen.pzoresources.shop.FactionTagColor
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Test
import java.io.DataInputStream

/** The PDA's own faction (the hero Волк in faction 1, led by Дед) as the HUD opens it. */
class PdaGroupsTest {
    private val server = TestGdx.server
    private val app = AppContext()
    private val state = GameState(app)
    /**
     * Id 7 and faction 1 must match the object id pushed in openMyFaction and the faction id sent
     * in details.
     */
    private val hero = Hero(7, state.connection, state).also { state.hero = it; it.factionId = 1 }
    private val hud = run {
        ItemsRepo.init()
        ResourcesRepo.init()
        SkillsRepo.init()
        Hud(FontSerializer.getSkin("styles/pzostyle.json"), state)
    }
    private val pda = hud.pdaDialog

    /** The server's details of the faction; the handler flags the PDA's groups page, rebuilt on its act. */
    private fun details(leader: String = "Дед", deputy: Boolean = false) {
        // The leader flag comes from the name: leader = "Волк" sends true, and the default Дед
        // sends false.
        TestGdx.push(state, FactionMyDetailsResponseBin(1, leader == "Волк", "Дед,Волк,Лис", "", leader, 3, 20, "", 0, deputy))
        // A zero delta runs the flagged rebuild before the test reads the dialog's actors.
        pda.act(0f)
    }

    private fun openMyFaction(sub: String, deputy: Boolean = false) {
        TestGdx.push(state, NewObjectResponseBin(7, "Player", listOf(StringFieldBin(1, "IDLE"), StringFieldBin(7, "Волк"))))
        // Rendering and polling the queues processes the pushed Player object before the faction
        // details arrive.
        app.render()
        state.remoteObjectProcessor.pollQueues()
        details(deputy = deputy)
        pda.show(hud.stage)
        pda.switchTo(PdaDialog.Tab.GROUPS)
        click(label(pda, "Моя группировка"))
        click(label(pda, sub))
    }

    private fun kickMark(name: String): Boolean {
        val cell = label(pda, name).let { (it.parent as Table).getCell(it) }
        // A kick mark is any TextButton reading "x" in the same table row as the name.
        return cell.table.cells.any { it.row == cell.row && (it.actor as? TextButton)?.text?.toString() == "x" }
    }

    @Test
    fun factionChatKeepsTheLineBeingTypedAcrossAListRefresh() {
        openMyFaction("Чат")
        val input = TestGdx.actors(pda).filterIsInstance<TextField>().single()
        click(input)
        "сбор у бара".forEach { hud.stage.keyTyped(it) }
        details()
        // assertSame, not assertEquals: the refresh must keep the very same field, with its focus
        // and text, rather than build a new one.
        assertSame(input, hud.stage.keyboardFocus)
        assertEquals("сбор у бара", input.text)
    }

    @Test
    fun noKickMarkOnOnesOwnRowAndTheLeaderIsOfferedTheCatalogsTagColours() {
        openMyFaction("Участники", deputy = true)
        assertEquals(listOf(false, true), listOf("Волк", "Лис").map(::kickMark))
        hero.factionIsLeader = true
        details(leader = "Волк")
        // drop(1) skips the first child, taken to be the label itself, so only the swatches
        // remain.
        val swatches = label(pda, "Цвет тега:").parent.children.drop(1)
        val codes = try {
            state.connection.create()
            for (swatch in swatches) {
                click(swatch)
                // Each swatch opens a confirmation, and its "Да" is looked up in the newest stage
                // actor.
                click(label(hud.stage.actors.last(), "Да"))
            }
            server.accept().use { s ->
                s.soTimeout = 5000
                val input = DataInputStream(s.getInputStream())
                // Each frame is a big-endian int length followed by that many bytes. Requests of
                // other kinds are dropped, and take stops after one colour per swatch.
                generateSequence { BincoDecoder.decode(ByteArray(input.readInt()).also(input::readFully)) }
                    .mapNotNull { ((it as? RequestWithIDBin)?.request as? NickColorRequestBin)?.color }
                    .take(swatches.size).toList()
            }
        } finally {
            state.connection.dispose()
        }
        assertEquals(FactionTagColor.COLORS, codes)
    }
}
