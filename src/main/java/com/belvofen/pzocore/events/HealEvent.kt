/*
 * Event carrying a target id, a heal amount and a life value.
 */
package com.belvofen.pzocore.events

import com.belvofen.pzocore.game.EventBus

class HealEvent(val targetId: Int, val heal: Float, val life: Float) : EventBus.Event
