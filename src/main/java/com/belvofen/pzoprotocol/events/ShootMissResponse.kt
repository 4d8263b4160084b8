/*
 * Declares a read-only contract holding an Int targetId and two Float coordinates.
 */
package com.belvofen.pzoprotocol.events

interface ShootMissResponse {
	val targetId: Int
	val x: Float
	val y: Float
}
