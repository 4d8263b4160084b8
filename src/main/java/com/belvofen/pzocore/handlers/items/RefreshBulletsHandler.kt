/*
 * Applies a server refresh of the active gun's ammo and durability. It then asks the game state to
 * unstick a reload, passing the magazine count from before the update.
 */
package com.belvofen.pzocore.handlers.items

import com.belvofen.binco.BincoInterface
import com.belvofen.pzocore.game.GameState
import com.belvofen.pzocore.handlers.ResponseHandler
import com.belvofen.pzoprotocol.items.RefreshBulletsResponseBin

class RefreshBulletsHandler(val gameState: GameState) : ResponseHandler {
    override fun process(response: BincoInterface) {
        val refreshBulletsResponse = response as? RefreshBulletsResponseBin ?: return
        val targetHero = gameState.hero ?: return
        // Read before the overwrite below, so the unstick check can compare old and new counts.
        val beforeReload = targetHero.inventory.activeGun?.bullets
        (targetHero.inventory.activeGun ?: return).let {
            it.bullets = refreshBulletsResponse.bullets
            it.dur = refreshBulletsResponse.dur
            val dm = refreshBulletsResponse.durMax
            if (dm > 0) it.durMax = dm
            // Blank, whitespace-only or unreadable ammo types all become null rather than an empty
            // string.
            it.loadedAmmoType = try {
                refreshBulletsResponse.loadedAmmoType.trim()
            } catch (_: Throwable) {
                ""
            }.takeIf { s -> s.isNotEmpty() }
        }
        gameState.tryUnstickHeroReloadAfterMagazineIncreased(beforeReload, refreshBulletsResponse.bullets)
    }
}
