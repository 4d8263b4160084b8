/*
 * A modal scene2d window shows the current tournament task, the player's progress toward its
 * target and a ranked leaderboard, all read from GameState fields. While the window is on a stage,
 * its act override adds up frame time, sends a TournamentStateRequestBin every two seconds and
 * redraws every label from GameState on each frame. The dialog only sends requests and reads
 * GameState; it never handles a reply itself. show adds and centres the window, redraws at once
 * and sends one request immediately; hide removes the window from the stage, so act stops running.
 */
package com.belvofen.pzocore.ui.dialogs

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.Stage
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane
import com.badlogic.gdx.scenes.scene2d.ui.Skin
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.scenes.scene2d.ui.TextButton
import com.badlogic.gdx.scenes.scene2d.ui.Window
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.badlogic.gdx.utils.Align
import com.belvofen.pzocore.game.GameState
import com.belvofen.pzocore.localization.tr
import com.belvofen.pzoprotocol.tournament.TournamentStateRequestBin

/**
 * Tournament task, own progress and leaderboard, with the state polled from the server while the dialog is open.
 */
class TournamentDialog(
    private val gameState: GameState,
    private val skin: Skin,
) {
    private val window =
        object : Window("Турнир", skin) {
            override fun act(delta: Float) {
                super.act(delta)
                // Inside this object expression, isVisible() resolves to the window's own Actor
                // visibility flag, not the dialog's parent-based isVisible.
                if (!isVisible()) return
                pollAccSec += delta
                // Resetting to zero rather than subtracting drops any overshoot, so one long frame
                // of 2.5 seconds still sends only one request.
                if (pollAccSec >= pollPeriodSec) {
                    pollAccSec = 0f
                    gameState.connection.send(TournamentStateRequestBin(0))
                }
                // The redraw runs on every frame, not just after a request, so any GameState
                // change shows up within one frame.
                refreshFromState()
            }
        }

    private val taskLabel = Label("", skin)
    private val progressLabel = Label("", skin)
    private val leaderboardBox = Table(skin)
    private val leaderboardScroll: ScrollPane

    private var pollAccSec = 0f
    private val pollPeriodSec = 2f

    init {
        window.isModal = true
        window.setSize(520f, 460f)
        taskLabel.setWrap(true)
        taskLabel.setAlignment(Align.left)
        progressLabel.setAlignment(Align.left)
        // The scroll pane is built in init because buildLayout reads leaderboardScroll, so this
        // assignment must come before that call.
        leaderboardScroll =
            ScrollPane(leaderboardBox, skin).apply {
                setFadeScrollBars(false)
            }
        buildLayout()
    }

    private fun buildLayout() {
        val p = Table(skin)
        p.pad(10f)
        val hdr = Label(tr("Активный турнир"), skin)
        hdr.setFontScale(1.18f)
        hdr.color = Color(0.95f, 0.84f, 0.36f, 1f)
        p.add(hdr).left().padBottom(8f).row()
        // A wrapped label needs an explicit width to work out its line breaks, so the cell width
        // is fixed here.
        p.add(taskLabel).fillX().width(488f).left().padBottom(6f).row()
        p.add(progressLabel).left().padBottom(10f).row()
        val top5 = Label(tr("ТОП-5"), skin)
        top5.setFontScale(1.08f)
        top5.color = Color(0.74f, 0.92f, 0.78f, 1f)
        p.add(top5).left().padBottom(4f).row()
        p.add(leaderboardScroll).fillX().expandX().height(220f).padBottom(8f).row()
        val close = TextButton(tr("Закрыть"), skin)
        close.addListener(
            object : ClickListener() {
                override fun clicked(
                    event: InputEvent?,
                    x: Float,
                    y: Float,
                ) {
                    hide()
                }
            },
        )
        p.add(close).left().padTop(4f)
        window.add(p).expand().fill().pad(2f)
    }

    fun show(stage: Stage) {
        // Checking the parent means showing the dialog again only moves it and brings it to the
        // front, without adding the window twice.
        if (window.parent == null) stage.addActor(window)
        // Centres the window; on a 1280×720 stage the 520×460 window lands at (380, 130).
        window.setPosition((stage.width - window.width) / 2f, (stage.height - window.height) / 2f)
        window.toFront()
        refreshFromState()
        // Resetting the timer here means the next periodic request comes two seconds after this
        // immediate one.
        pollAccSec = 0f
        gameState.connection.send(TournamentStateRequestBin(0))
    }

    fun hide() {
        window.remove()
    }

    fun isVisible(): Boolean = window.hasParent()

    fun refreshFromState() {
        if (!gameState.tournamentActive) {
            taskLabel.color = Color(0.85f, 0.55f, 0.55f, 1f)
            taskLabel.setText(
                tr(
                    "Турнир завершён или не начат. Ожидайте награды или следующий турнир.",
                ),
            )
            progressLabel.setText("")
            rebuildLeaderboard(emptyList())
            return
        }
        // Kind 1 gets the collect wording; every other value gets the kill wording.
        val kindText = if (gameState.tournamentKind == 1) "Соберите" else "Убейте"
        taskLabel.color = Color(0.95f, 0.95f, 0.88f, 1f)
        taskLabel.setText("$kindText ${gameState.tournamentTargetCount} × ${gameState.tournamentTargetTitle}")
        // A negative score is shown as 0. When the score reaches the target, the progress turns
        // green; with a target of 5, a score of 5 is green and 4 is not.
        val mine = gameState.tournamentMyScore.coerceAtLeast(0)
        progressLabel.setText("Ваш прогресс: $mine / ${gameState.tournamentTargetCount}")
        progressLabel.color =
            if (mine >= gameState.tournamentTargetCount) {
                Color(0.55f, 0.95f, 0.55f, 1f)
            } else {
                Color(0.86f, 0.9f, 0.86f, 1f)
            }
        rebuildLeaderboard(gameState.tournamentLeaderboard)
    }

    private fun rebuildLeaderboard(entries: List<Pair<String, Int>>) {
        // The leaderboard is rebuilt from scratch on every refresh, so the old rows must be
        // cleared first.
        leaderboardBox.clear()
        if (entries.isEmpty()) {
            leaderboardBox.add(
                Label(tr("Пока никто не отметился — будьте первым."), skin).apply {
                    color = Color(0.62f, 0.66f, 0.62f, 1f)
                },
            ).left().pad(6f)
            return
        }
        // A rank is just the entry's position in the list as given, counted from 1; no sorting
        // happens here.
        entries.forEachIndexed { idx, (name, count) ->
            val rank = idx + 1
            val rowTable = Table(skin)
            val rankLbl = Label("$rank.", skin)
            rankLbl.setFontScale(1.04f)
            rankLbl.color =
                when (rank) {
                    1 -> Color(1f, 0.84f, 0.32f, 1f)
                    2 -> Color(0.8f, 0.8f, 0.84f, 1f)
                    3 -> Color(0.78f, 0.55f, 0.32f, 1f)
                    else -> Color(0.76f, 0.78f, 0.76f, 1f)
                }
            val nameLbl = Label(name, skin)
            val countLbl = Label(count.toString(), skin)
            countLbl.setAlignment(Align.right)
            countLbl.color = Color(0.95f, 0.95f, 0.78f, 1f)
            rowTable.add(rankLbl).width(36f).left()
            rowTable.add(nameLbl).expandX().left()
            rowTable.add(countLbl).right().padRight(8f)
            // Each entry gets its own row table, so the rank column has a fixed 36-pixel width and
            // the score sits at the right edge.
            leaderboardBox.add(rowTable).fillX().expandX().padTop(2f).padBottom(2f).row()
        }
    }
}
