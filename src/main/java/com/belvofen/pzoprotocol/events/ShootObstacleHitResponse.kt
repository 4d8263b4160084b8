/*
 * Declares a read-only contract holding two Float values, x and y.
 */
package com.belvofen.pzoprotocol.events

interface ShootObstacleHitResponse {
	val x: Float
	val y: Float
}
