/*
 * Encodes a purchase request as traderId, itemType and quantity in that order, through intToBin,
 * stringToBin and intToBin; toMessage puts BINCO_ID 250 as a short in front of that body.
 */
package com.belvofen.pzoprotocol.items

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

class BuyItemRequestBin(val traderId: Int, val itemType: String, val quantity: Int) : BincoInterface {

	override fun toBin(): ByteArray {
		val result = mutableListOf<Byte>()
		val bs0 = DecodeUtils.intToBin(traderId)
		for (b in bs0) {
			result.add(b)
		}
		val bs1 = DecodeUtils.stringToBin(itemType)
		for (b in bs1) {
			result.add(b)
		}
		// quantity comes after the string bytes, so its offset depends on what stringToBin returns
		// for itemType.
		val bs2 = DecodeUtils.intToBin(quantity)
		for (b in bs2) {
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
		val BINCO_ID = 250
	}

	override fun getBincoId(): Int {
		return BINCO_ID
	}

}
