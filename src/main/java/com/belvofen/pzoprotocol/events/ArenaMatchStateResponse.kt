/*
 * Declares a read-only contract holding the Boolean active and the Float secRemaining.
 */
package com.belvofen.pzoprotocol.events

interface ArenaMatchStateResponse {
	val active: Boolean
	val secRemaining: Float
}
