/*
 * Turns a quests response into a task snapshot for the PDA. The response holds parallel per-slot
 * arrays, where slots 0–5 are daily, 6–11 weekly and 12–17 special. Hero experience and level are
 * stored first, then the snapshot is shown.
 */
package com.belvofen.pzocore.handlers.battlepass

import com.belvofen.binco.BincoInterface
import com.belvofen.pzocore.game.GameState
import com.belvofen.pzocore.handlers.ResponseHandler
import com.belvofen.pzocore.localization.tr
import com.belvofen.pzoprotocol.battlepass.BattlePassQuestsResponseBin
import com.belvofen.pzoresources.battlepass.BattlePassQuestCatalog

/** Обновляет опыт и уровень пропуска героя и открывает в PDA «Задания пропуска». */
class BattlePassQuestsHandler(
    private val gameState: GameState,
) : ResponseHandler {
    override fun process(response: BincoInterface) {
        val q = response as? BattlePassQuestsResponseBin ?: return
        val hero = gameState.hero ?: return
        // Negative experience becomes 0 and the level is kept at 1 or higher.
        hero.battlePassExp = q.battlePassExp.coerceAtLeast(0)
        hero.battlePassLevel = q.battlePassLevel.coerceAtLeast(1)
        // The slot count comes from kinds alone, capped at 18. With 8 kinds, daily gets 6 slots,
        // weekly gets 2 (6 until 8) and special gets none (12 until 8 is empty).
        val n = q.kinds.size.coerceAtMost(18)
        fun slot(i: Int): BattlePassTaskSlot {
            // A missing kind defaults to ordinal 0, and an out-of-range ordinal falls back to
            // HUNT_ZOMBIE. Shorter companion arrays default to target 1 and progress 0.
            val kind = BattlePassQuestCatalog.TrackKind.entries
                .getOrElse(q.kinds.getOrElse(i) { 0 }) { BattlePassQuestCatalog.TrackKind.HUNT_ZOMBIE }
            return BattlePassTaskSlot(
                kind = kind,
                target = q.targets.getOrElse(i) { 1 },
                progress = q.progress.getOrElse(i) { 0 },
                completed = q.completed.getOrElse(i) { false },
                premiumOnly = q.premiumOnly.getOrElse(i) { false },
                style = q.styles.getOrElse(i) { 0 },
            )
        }
        val snapshot = BattlePassTasksSnapshot(
            dailyResetMs = q.dailyResetMs,
            weeklyResetMs = q.weeklyResetMs,
            daily = (0 until 6.coerceAtMost(n)).map { slot(it) },
            weekly = (6 until 12.coerceAtMost(n)).map { slot(it) },
            special = (12 until 18.coerceAtMost(n)).map { slot(it) },
        )
        // The hero values above are already updated, so a missing HUD only skips the display.
        val hud = gameState.hud ?: return
        if (!hud.pdaDialog.showBattlePassTasks(snapshot)) {
            hud.showMessage(tr("Не удалось открыть задания пропуска"))
        } else {
            hud.pdaDialog.refreshBattlePassDialog()
        }
    }
}
