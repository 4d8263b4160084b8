/*
 * Declares a read-only contract of seven values: one Int, four Floats and two Booleans.
 */
package com.belvofen.pzoprotocol.events

interface EmissionStateResponse {
	val phase: Int
	val secRemaining: Float
	val inShelter: Boolean
	val secUntilPrePhase: Float
	val hasShelter: Boolean
	val shelterX: Float
	val shelterY: Float
}
