/*
 * Drives the HUD's dialogs against a socket server taken from TestGdx, then checks the status text
 * each one ends with. A network test shows the dialog, opens the connection, clicks a label, and
 * lets answer() reply to the client's first request that carries an id. The connection is then
 * disposed, and the reply's UI work is run on the app's loop before the texts are read. The other
 * tests advance dialogs with act() time steps, and with a moved Player, instead of a server.
 */
package com.belvofen.pzocore.ui.dialogs

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.utils.Layout
import com.belvofen.binco.BincoDecoder
import com.belvofen.binco.BincoInterface
import com.belvofen.pzocore.AppContext
import com.belvofen.pzocore.TestGdx
import com.belvofen.pzocore.TestGdx.click
import com.belvofen.pzocore.TestGdx.label
import com.belvofen.pzocore.TestGdx.texts
import com.belvofen.pzocore.entities.Hero
import com.belvofen.pzocore.game.GameState
import com.belvofen.pzocore.mapobjects.units.Player
import com.belvofen.pzocore.repos.ItemsRepo
import com.belvofen.pzocore.repos.ResourcesRepo
import com.belvofen.pzocore.repos.SkillsRepo
import com.belvofen.pzocore.ui.ClosableDialog
import com.belvofen.pzocore.ui.dialogs.inventory.BuffInfoDialog
import com.belvofen.pzocore.ui.hud.Hud
import com.belvofen.pzocore.utils.FontSerializer
import com.belvofen.pzoprotocol.RequestWithIDBin
import com.belvofen.pzoprotocol.ResponseWithIDBin
import com.belvofen.pzoprotocol.items.ArtifactSynthesisResponseBin
import com.belvofen.pzoprotocol.items.EmptyFieldBin
import com.belvofen.pzoprotocol.items.InventoryBin
import com.belvofen.pzoprotocol.items.ItemBin
import com.belvofen.pzoprotocol.items.SyncInventoryResponseBin
import com.belvofen.pzoprotocol.stash.BarStashUpgradeResponseBin
import com.belvofen.pzoprotocol.states.FloatFieldBin
import com.belvofen.pzoprotocol.states.NewObjectResponseBin
import com.belvofen.pzoprotocol.states.StringFieldBin
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.io.DataInputStream
import java.io.DataOutputStream
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** A dialog's status line after the server's answer: the verdict, not the refresh's default. */
class DialogVerdictsTest {
    private val server = TestGdx.server
    private val app = AppContext()
    private val state = GameState(app)
    /**
     * The hero's id 7 matches the Player object that standWith creates, so both belong to the same
     * unit.
     */
    private val hero = Hero(7, state.connection, state).also { state.hero = it }
    private val hud = run {
        // The repos are loaded inside run, so they are ready before the Hud and its dialogs are
        // built.
        ItemsRepo.init()
        ResourcesRepo.init()
        SkillsRepo.init()
        Hud(FontSerializer.getSkin("styles/pzostyle.json"), state)
    }

    /** Answers the client's next request with [reply] and keeps the socket until [done] (5 s at most). */
    private fun answer(reply: BincoInterface, done: () -> Boolean) = server.accept().use { s ->
        val input = DataInputStream(s.getInputStream())
        var r: Any?
        do r = BincoDecoder.decode(ByteArray(input.readInt()).also(input::readFully)) while (r !is RequestWithIDBin)
        // The reply reuses the request's id so the client can match it to its pending call.
        val bytes = ResponseWithIDBin(r.id, reply).toMessage()
        DataOutputStream(s.getOutputStream()).apply { writeInt(bytes.size); write(bytes); flush() }
        val end = System.currentTimeMillis() + 5000
        // Polls done every 10 ms for at most 5 s, then returns. The use block then closes the
        // socket even if done never turned true.
        while (!done() && System.currentTimeMillis() < end) Thread.sleep(10)
    }

    /** The hero's bag holds [items] and its Player stands at (100, 100). */
    private fun standWith(items: List<ItemBin>) {
        val e = EmptyFieldBin()
        // Only the bag list is filled; every other inventory slot is empty and the trailing number
        // is 0.
        TestGdx.push(state, SyncInventoryResponseBin(InventoryBin(e, e, e, e, e, e, e, e, e, items, emptyList(), e, 0, e)))
        // Fields 1 to 3 set the IDLE state and the x and y positions of object 7.
        TestGdx.push(state, NewObjectResponseBin(7, "Player", listOf(StringFieldBin(1, "IDLE"), FloatFieldBin(2, 100f), FloatFieldBin(3, 100f))))
        app.render()
        // Rendering and then polling the queues makes the new Player available through
        // getObject(7).
        state.remoteObjectProcessor.pollQueues()
    }

    @Test
    fun barStashUpgradeShowsItsVerdictAfterTheRefresh() {
        hero.donatMoney = 100
        val dialog = hud.barStashUpgradeDialog
        dialog.show(hud.stage)
        try {
            // The connection opens inside try, and finally disposes it even if the click or answer
            // throws.
            state.connection.create()
            click(label(dialog, "Улучшить за аномалиты"))
            // The 110 in the reply is the slot count the expected verdict quotes. The test waits
            // until the app has context calls.
            answer(BarStashUpgradeResponseBin(true, 0, 0, 1, 110, 0)) { app.contextCalls.isNotEmpty() }
        } finally {
            state.connection.dispose()
        }
        // This render runs the work the reply queued, so the verdict is in place before the texts
        // are read.
        app.render()
        assertTrue("Готово! Склад теперь на 110 ячеек." in texts(dialog), "${texts(dialog)}")
    }

    @Test
    fun aFailedSynthesisSaysTheArtifactsBurnt() {
        // Five identical artifacts, ids 11 to 15, give the synthesis dialog something to select.
        standWith((11..15).map { ItemBin(it, "art_inoi_t1_2", 1, 0, -2, 0, "", "") })
        val dialog = hud.synthesisDialog
        dialog.show(hud.stage)
        try {
            state.connection.create()
            click(label(dialog, ItemsRepo.getByCode("art_inoi_t1_2").name))
            click(label(dialog, "Синтезировать"))
            // Advances the dialog 5 s before the reply. The test then waits until the in-progress
            // text is gone.
            dialog.act(5f)
            answer(ArtifactSynthesisResponseBin.FAIL) { "Идет синтез" !in texts(dialog) }
        } finally {
            state.connection.dispose()
        }
        // The reply's runnable has begun on the app's loop; one posted now runs after it.
        val after = CountDownLatch(1)
        Gdx.app.postRunnable { after.countDown() }
        // The wait is capped at 5 s. If the runnable never runs, the assertion still runs and
        // fails on the text.
        after.await(5, TimeUnit.SECONDS)
        assertTrue("Синтез неудался. Артефакты сгорели" in texts(dialog), "${texts(dialog)}")
    }

    @Test
    fun aVerdictAfterTheLastMessageHasGoneShowsOnTheNextFrame() {
        val messages = hud.shortMessage
        messages.pushMessage("Первое")
        messages.act(7f)
        // Two 7 s steps let the first message run out, so the next message must appear after a
        // single 16 ms frame.
        messages.act(7f)
        messages.pushMessage("Недостаточно аномалитов")
        messages.act(0.016f)
        assertTrue("Недостаточно аномалитов" in texts(messages), "${texts(messages)}")
    }

    @Test
    fun aFramedDialogsBodyFollowsItsTextOnTheNextShow() {
        val label = Label("коротко", hud.skin)
        val dialog = object : ClosableDialog("Тест", hud.skin) {}.apply { contentTable.add(label) }
        dialog.show(hud.stage)
        label.setText("строка намного, намного длиннее прежней")
        // The body is shown again after its label grew, and every Layout is validated so the new
        // widths apply.
        dialog.show(hud.stage)
        TestGdx.actors(dialog).forEach { (it as? Layout)?.validate() }
        assertTrue(label.width >= label.prefWidth, "${label.width} < ${label.prefWidth}")
    }

    @Test
    fun aVssCraftCutShortByAStepSaysWhy() {
        val parts = listOf("item_blueprint_vss" to 1, "item_detail_vss" to 325, "item_maslenka" to 25, "item_pruzhina" to 30, "weapon_val" to 1)
        // Items get ids 20 to 24, and each count comes from the parts list.
        standWith(parts.mapIndexed { i, (type, n) -> ItemBin(20 + i, type, n, 0, 0, 0, "", "") })
        val dialog = hud.vssBlueprintCraftDialog
        dialog.show(hud.stage)
        click(label(dialog, "Собрать"))
        (state.remoteObjectProcessor.getObject(7) as Player).x = 120f
        dialog.act(0.1f)
        assertTrue("Сборка прервана (движение)." in texts(dialog), "${texts(dialog)}")
    }

    @Test
    fun aFramedDialogsButtonGivesItsResultAndCloses() {
        val dialog = BuffInfoDialog(hud.skin)
        dialog.present(hud.stage, "Радиация", "Накопленная доза")
        click(label(dialog, "Понятно"))
        // Three half-second steps, 1.5 s in all, let the close finish. A null stage shows the
        // dialog was removed.
        repeat(3) { dialog.act(0.5f) }
        assertNull(dialog.stage)
    }
}
