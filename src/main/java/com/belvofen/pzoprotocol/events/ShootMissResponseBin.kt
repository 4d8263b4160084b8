/*
 * Encodes targetId and two floats via DecodeUtils; toMessage writes the short id 157 ahead of
 * toBin's bytes, and getBincoId and BINCO_ID repeat that id.
 */
package com.belvofen.pzoprotocol.events

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

class ShootMissResponseBin(
	val targetId: Int,
	val x: Float,
	val y: Float,
) : BincoInterface {

	/**
	 * The order is targetId, then x, then y; reordering these lines changes the byte layout for
	 * every reader.
	 */
	override fun toBin(): ByteArray {
		val list = ArrayList<Byte>()
		DecodeUtils.intToBin(targetId).forEach { list.add(it) }
		DecodeUtils.floatToBin(x).forEach { list.add(it) }
		DecodeUtils.floatToBin(y).forEach { list.add(it) }
		return list.toByteArray()
	}

	// Message layout: 2-byte id followed by the encoded fields
	override fun toMessage(): ByteArray {
		val list = ArrayList<Byte>()
		DecodeUtils.shortToBin(157.toShort()).forEach { list.add(it) }
		toBin().forEach { list.add(it) }
		return list.toByteArray()
	}

	override fun getBincoId(): Int = 157

	companion object {
		val BINCO_ID = 157
	}
}
