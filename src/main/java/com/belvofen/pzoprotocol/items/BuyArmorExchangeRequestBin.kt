/*
 * Encodes an armor exchange request: toBin appends traderId through intToBin and itemType through
 * stringToBin, and toMessage puts BINCO_ID 719 in short form in front of the result.
 */
package com.belvofen.pzoprotocol.items

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

class BuyArmorExchangeRequestBin(val traderId: Int, val itemType: String) : BincoInterface {

	override fun toBin(): ByteArray {
		val result = mutableListOf<Byte>()
		val bs0 = DecodeUtils.intToBin(traderId)
		for (b in bs0) {
			result.add(b)
		}
		// The string goes last, so traderId keeps its place at the front of the body whatever
		// stringToBin returns.
		val bs1 = DecodeUtils.stringToBin(itemType)
		for (b in bs1) {
			result.add(b)
		}
		return result.toByteArray()
	}

	override fun toMessage(): ByteArray {
		val result = mutableListOf<Byte>()
		val bs = DecodeUtils.shortToBin(BINCO_ID.toShort())
		for (b in bs) {
			result.add(b)
		}
		val body = toBin()
		for (b in body) {
			result.add(b)
		}
		return result.toByteArray()
	}

	companion object {
		val BINCO_ID = 719
	}

	override fun getBincoId(): Int {
		return BINCO_ID
	}

}
