/*
 * Listener contract: onEvent receives any object implementing the nested Event marker interface.
 */
package com.belvofen.pzocore.game

interface EventBus {
    fun onEvent(event: EventBus.Event)

    interface Event
}
