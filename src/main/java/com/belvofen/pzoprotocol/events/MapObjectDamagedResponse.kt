/*
 * Declares a read-only contract holding an Int id and two Float values.
 */
package com.belvofen.pzoprotocol.events

interface MapObjectDamagedResponse {
	val id: Int
	val currentLife: Float
	val damage: Float
}
