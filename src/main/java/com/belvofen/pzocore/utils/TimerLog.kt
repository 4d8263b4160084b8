/*
 * Prints the milliseconds since the previous call, or since the object was initialized, then
 * restarts the shared timer; hideNull skips zero readings.
 */
package com.belvofen.pzocore.utils

object TimerLog {
	private var current = System.currentTimeMillis()
	fun measureAndReset(message: String, hideNull: Boolean = false) {
		val after = System.currentTimeMillis()
		val diff = after - current
		if (hideNull && diff != 0L || !hideNull) {
			println("$message $diff")
		}
		current = System.currentTimeMillis()
	}
}
