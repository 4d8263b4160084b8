/*
 * Event type with no payload, handed to EventBus.onEvent like any other event.
 */
package com.belvofen.pzocore.events

import com.belvofen.pzocore.game.EventBus

class AddModificatorEvent : EventBus.Event
