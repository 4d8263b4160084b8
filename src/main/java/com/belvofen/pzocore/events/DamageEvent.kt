/*
 * Event carrying hunter and target ids, damage, life and a crit flag that defaults to false.
 */
package com.belvofen.pzocore.events

import com.belvofen.pzocore.game.EventBus

class DamageEvent(val hunterId: Int, val targetId: Int, val damage: Float, val life: Float, val crit: Boolean = false) : EventBus.Event
