/*
 * Declares a read-only contract exposing one integer field, durationMs, with no behavior.
 */
package com.belvofen.pzoprotocol.events

interface AnomalyMoveSlowResponse {
	val durationMs: Int
}
