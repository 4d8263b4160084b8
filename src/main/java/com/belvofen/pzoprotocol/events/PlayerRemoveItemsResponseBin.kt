package com.belvofen.pzoprotocol.events

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

class PlayerRemoveItemsResponseBin(
	val items: List<Int>,
) : BincoInterface {

	// Count prefix followed by each item id
	override fun toBin(): ByteArray {
		val list = ArrayList<Byte>()
		// The count goes first so a reader knows how many ints follow. An empty list encodes as
		// the count alone.
		DecodeUtils.intToBin(items.size).forEach { list.add(it) }
		for (item in items) {
			DecodeUtils.intToBin(item).forEach { list.add(it) }
		}
		return list.toByteArray()
	}

	// Message layout: 2-byte id followed by the encoded fields
	override fun toMessage(): ByteArray {
		val list = ArrayList<Byte>()
		// The id 151 must match getBincoId and BINCO_ID.
		DecodeUtils.shortToBin(151.toShort()).forEach { list.add(it) }
		toBin().forEach { list.add(it) }
		return list.toByteArray()
	}

	override fun getBincoId(): Int = 151

	companion object {
		val BINCO_ID = 151
	}
}
