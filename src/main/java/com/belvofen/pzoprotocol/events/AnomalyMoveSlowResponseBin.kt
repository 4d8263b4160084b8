/*
 * Encodes one integer into bytes via DecodeUtils: toBin yields only the field bytes, and toMessage
 * writes the short id 158 before them.
 */
package com.belvofen.pzoprotocol.events

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

class AnomalyMoveSlowResponseBin(
	val durationMs: Int,
) : BincoInterface {

	override fun toBin(): ByteArray {
		val list = ArrayList<Byte>()
		DecodeUtils.intToBin(durationMs).forEach { list.add(it) }
		return list.toByteArray()
	}

	// Message layout: 2-byte id followed by the encoded fields
	override fun toMessage(): ByteArray {
		val list = ArrayList<Byte>()
		DecodeUtils.shortToBin(158.toShort()).forEach { list.add(it) }
		toBin().forEach { list.add(it) }
		return list.toByteArray()
	}

	/**
	 * The literal 158 also appears in toMessage and BINCO_ID, and all three must change together.
	 */
	override fun getBincoId(): Int = 158

	companion object {
		val BINCO_ID = 158
	}
}
