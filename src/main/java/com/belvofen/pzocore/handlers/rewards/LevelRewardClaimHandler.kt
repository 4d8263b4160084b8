/*
 * Applies the server's answer to a level-reward claim. Code 0 syncs the hero's claimed levels and
 * refreshes hero data and the skills page. Every other code only shows a translated HUD message.
 */
package com.belvofen.pzocore.handlers.rewards

import com.badlogic.gdx.Gdx
import com.belvofen.binco.BincoInterface
import com.belvofen.pzocore.game.GameState
import com.belvofen.pzocore.handlers.ResponseHandler
import com.belvofen.pzocore.localization.tr
import com.belvofen.pzoprotocol.GetHeroDataRequestBin
import com.belvofen.pzoprotocol.rewards.LevelRewardClaimResponseBin

class LevelRewardClaimHandler(private val gameState: GameState) : ResponseHandler {
    override fun process(response: BincoInterface) {
        val bin = response as? LevelRewardClaimResponseBin ?: return
        // The hero is read before posting, so if there is no hero the whole response is dropped
        // without any message.
        val hero = gameState.hero ?: return
        Gdx.app.postRunnable {
            when (bin.code) {
                0 -> {
                    // Clearing first makes the server's claimed list replace the local one rather
                    // than merge with it. Each entry is converted with toInt.
                    hero.levelRewardsClaimed.clear()
                    bin.claimed.forEach { hero.levelRewardsClaimed.add(it.toInt()) }
                    gameState.hud?.showMessage(tr("Награда получена"))
                    gameState.connection.send(GetHeroDataRequestBin())
                    gameState.hud?.pdaDialog?.refreshSkillsPageExternal()
                }
                3 -> {
                    gameState.hud?.showMessage(tr("Недостаточный уровень"))
                }
                2 -> {
                    gameState.hud?.showMessage(tr("Награда уже получена"))
                }
                4 -> {
                    gameState.hud?.showMessage(tr("Недостаточно места в инвентаре"))
                }
                5 -> {
                    gameState.hud?.showMessage(tr("Награды за уровни отключены. Скоро — боевой пропуск."))
                }
                else -> {
                    // Codes with no branch, such as 1 or any negative value, end up here with a
                    // generic failure message.
                    gameState.hud?.showMessage(tr("Не удалось получить награду"))
                }
            }
        }
    }
}
