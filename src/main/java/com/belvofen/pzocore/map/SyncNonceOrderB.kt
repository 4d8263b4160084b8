/*
 * Orders GameState.Sync records by nonce, smallest first, via compareValues.
 */
package com.belvofen.pzocore.map

import com.belvofen.pzocore.game.GameState

class SyncNonceOrderB<T> : Comparator<GameState.Sync> {
    override fun compare(a: GameState.Sync, b: GameState.Sync): Int = compareValues(a.nonce, b.nonce)
}
