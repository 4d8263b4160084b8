/*
 * Declares a read-only contract of a Boolean, two Floats and a String.
 */
package com.belvofen.pzoprotocol.events

interface QuestPointerResponse {
	val hasTarget: Boolean
	val targetX: Float
	val targetY: Float
	val status: String
}
