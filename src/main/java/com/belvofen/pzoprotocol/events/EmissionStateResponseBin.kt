/*
 * Flattens seven fields into bytes in constructor order through DecodeUtils; toMessage writes the
 * short id 155 ahead of toBin's output, and the same id is repeated as separate literals in
 * getBincoId and BINCO_ID.
 */
package com.belvofen.pzoprotocol.events

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

class EmissionStateResponseBin(
	val phase: Int,
	val secRemaining: Float,
	val inShelter: Boolean,
	val secUntilPrePhase: Float,
	val hasShelter: Boolean,
	val shelterX: Float,
	val shelterY: Float,
) : BincoInterface {

	/**
	 * Every field is written unconditionally, so shelterX and shelterY go out even when hasShelter
	 * is false, and readers must consume them to stay aligned.
	 */
	override fun toBin(): ByteArray {
		val list = ArrayList<Byte>()
		DecodeUtils.intToBin(phase).forEach { list.add(it) }
		DecodeUtils.floatToBin(secRemaining).forEach { list.add(it) }
		DecodeUtils.boolToBin(inShelter).forEach { list.add(it) }
		DecodeUtils.floatToBin(secUntilPrePhase).forEach { list.add(it) }
		DecodeUtils.boolToBin(hasShelter).forEach { list.add(it) }
		DecodeUtils.floatToBin(shelterX).forEach { list.add(it) }
		DecodeUtils.floatToBin(shelterY).forEach { list.add(it) }
		return list.toByteArray()
	}

	// Message layout: 2-byte id followed by the encoded fields
	override fun toMessage(): ByteArray {
		val list = ArrayList<Byte>()
		DecodeUtils.shortToBin(155.toShort()).forEach { list.add(it) }
		toBin().forEach { list.add(it) }
		return list.toByteArray()
	}

	override fun getBincoId(): Int = 155

	companion object {
		val BINCO_ID = 155
	}
}
