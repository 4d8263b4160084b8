/*
 * Declares a read-only contract holding two Int codes around two String lines.
 */
package com.belvofen.pzoprotocol.events

interface HudToastNotificationResponse {
	val kind: Int
	val line1: String
	val line2: String
	val iconCode: Int
}
