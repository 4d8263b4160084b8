/*
 * Encodes a boolean followed by a float through DecodeUtils; toMessage writes the short id 749
 * ahead of toBin's bytes, and getBincoId and BINCO_ID repeat that id.
 */
package com.belvofen.pzoprotocol.events

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

class ArenaMatchStateResponseBin(
	val active: Boolean,
	val secRemaining: Float,
) : BincoInterface {

	/**
	 * The fields go out as active, then secRemaining, so a decoder must read them in that order.
	 */
	override fun toBin(): ByteArray {
		val list = ArrayList<Byte>()
		DecodeUtils.boolToBin(active).forEach { list.add(it) }
		DecodeUtils.floatToBin(secRemaining).forEach { list.add(it) }
		return list.toByteArray()
	}

	// Message layout: 2-byte id followed by the encoded fields
	override fun toMessage(): ByteArray {
		val list = ArrayList<Byte>()
		DecodeUtils.shortToBin(749.toShort()).forEach { list.add(it) }
		toBin().forEach { list.add(it) }
		return list.toByteArray()
	}

	override fun getBincoId(): Int = 749

	companion object {
		val BINCO_ID = 749
	}
}
