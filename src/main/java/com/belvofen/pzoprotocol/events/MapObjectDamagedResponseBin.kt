/*
 * Encodes an int and two floats via DecodeUtils; toMessage writes the short id 150 ahead of
 * toBin's bytes, and getBincoId and BINCO_ID repeat that id.
 */
package com.belvofen.pzoprotocol.events

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

class MapObjectDamagedResponseBin(
	val id: Int,
	val currentLife: Float,
	val damage: Float,
) : BincoInterface {

	/**
	 * The order is id, then currentLife, then damage; both floats use one encoder, so swapping
	 * them keeps the size but swaps their meaning.
	 */
	override fun toBin(): ByteArray {
		val list = ArrayList<Byte>()
		DecodeUtils.intToBin(id).forEach { list.add(it) }
		DecodeUtils.floatToBin(currentLife).forEach { list.add(it) }
		DecodeUtils.floatToBin(damage).forEach { list.add(it) }
		return list.toByteArray()
	}

	// Message layout: 2-byte id followed by the encoded fields
	override fun toMessage(): ByteArray {
		val list = ArrayList<Byte>()
		DecodeUtils.shortToBin(150.toShort()).forEach { list.add(it) }
		toBin().forEach { list.add(it) }
		return list.toByteArray()
	}

	override fun getBincoId(): Int = 150

	companion object {
		val BINCO_ID = 150
	}
}
