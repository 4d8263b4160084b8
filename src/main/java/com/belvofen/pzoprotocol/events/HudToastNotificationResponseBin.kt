/*
 * Encodes kind, two strings and iconCode via DecodeUtils; toMessage writes the short id 619 ahead
 * of toBin's bytes, and getBincoId and BINCO_ID repeat that id.
 */
package com.belvofen.pzoprotocol.events

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

class HudToastNotificationResponseBin(
	val kind: Int,
	val line1: String,
	val line2: String,
	val iconCode: Int,
) : BincoInterface {

	override fun toBin(): ByteArray {
		val list = ArrayList<Byte>()
		DecodeUtils.intToBin(kind).forEach { list.add(it) }
		DecodeUtils.stringToBin(line1).forEach { list.add(it) }
		DecodeUtils.stringToBin(line2).forEach { list.add(it) }
		// iconCode follows both strings, so its position depends on how stringToBin sizes line1
		// and line2.
		DecodeUtils.intToBin(iconCode).forEach { list.add(it) }
		return list.toByteArray()
	}

	// Message layout: 2-byte id followed by the encoded fields
	override fun toMessage(): ByteArray {
		val list = ArrayList<Byte>()
		DecodeUtils.shortToBin(619.toShort()).forEach { list.add(it) }
		toBin().forEach { list.add(it) }
		return list.toByteArray()
	}

	override fun getBincoId(): Int = 619

	companion object {
		val BINCO_ID = 619
	}
}
