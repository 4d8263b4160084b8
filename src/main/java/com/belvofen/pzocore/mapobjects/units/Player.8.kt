package com.belvofen.pzocore.mapobjects.units

import com.belvofen.pzocore.entities.MapObject
import com.belvofen.pzocore.game.EventBus
import com.belvofen.pzocore.game.HasState

class Player : MapObject(), HasState<Player.State>, EventBus {


    /**
     * Sealed, so every `when` over State must handle each case or add an else.
     */
    sealed class State {
        object Walk : State()

        object Run : State()
        object Shoot : State()
        object Reloading: State()
        object UsingItem : State()
        object Attack : State()
        object Impulse : State()
        object ThrowingBolt : State()
        object Unjamming: State()
        object Dead: State()
        object IDLE : State()
        object Blocked : State()
        object Sitting : State()
        /**
         * Carries the target slot, since the switch needs its destination while in progress.
         */
        class SwitchingWeapon(val toSlot: Int) : State()
        class PlayOnGuitar(val guitarId: String) : State()
    }

    private data class NetSample(val t: Long, val x: Float, val y: Float)

    /**
     * One line of player speech stamped at atMs; ttlMs defaults to 10 000 ms, so text said at 5
     * 000 ms carries an expiry of 15 000 ms.
     */
    private data class TimedTalk(val atMs: Long, val text: String, val ttlMs: Long = 10_000L)
}
