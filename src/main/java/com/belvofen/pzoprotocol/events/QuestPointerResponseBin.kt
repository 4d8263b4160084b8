/*
 * Encodes a boolean, two floats and a string via DecodeUtils; toMessage writes the short id 746
 * ahead of toBin's bytes, and getBincoId and BINCO_ID repeat that id.
 */
package com.belvofen.pzoprotocol.events

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

class QuestPointerResponseBin(
	val hasTarget: Boolean,
	val targetX: Float,
	val targetY: Float,
	val status: String,
) : BincoInterface {

	/**
	 * targetX and targetY are always written, even when hasTarget is false, and status is encoded
	 * last, after the coordinates.
	 */
	override fun toBin(): ByteArray {
		val list = ArrayList<Byte>()
		DecodeUtils.boolToBin(hasTarget).forEach { list.add(it) }
		DecodeUtils.floatToBin(targetX).forEach { list.add(it) }
		DecodeUtils.floatToBin(targetY).forEach { list.add(it) }
		DecodeUtils.stringToBin(status).forEach { list.add(it) }
		return list.toByteArray()
	}

	// Message layout: 2-byte id followed by the encoded fields
	override fun toMessage(): ByteArray {
		val list = ArrayList<Byte>()
		DecodeUtils.shortToBin(746.toShort()).forEach { list.add(it) }
		toBin().forEach { list.add(it) }
		return list.toByteArray()
	}

	override fun getBincoId(): Int = 746

	companion object {
		val BINCO_ID = 746
	}
}
