/*
 * Stores each pick-ammo reward response in gameState.pendingAmmoRewardResult through contextCall,
 * overwriting any earlier value. Other response types are ignored.
 */
package com.belvofen.pzocore.handlers.rewards

import com.belvofen.binco.BincoInterface
import com.belvofen.pzocore.game.GameState
import com.belvofen.pzocore.handlers.ResponseHandler
import com.belvofen.pzoprotocol.rewards.PickAmmoRewardResponseBin

class PickAmmoRewardResponseHandler(private val gameState: GameState) : ResponseHandler {

    override fun process(response: BincoInterface) {
        if (response !is PickAmmoRewardResponseBin) return
        gameState.contextCall {
            gameState.pendingAmmoRewardResult = response
        }

    }

}
