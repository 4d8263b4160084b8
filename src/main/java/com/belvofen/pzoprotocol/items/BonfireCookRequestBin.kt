/*
 * Encodes a cook request: toBin appends bonfireId and then recipe through intToBin, and toMessage
 * puts the short-encoded BINCO_ID 628 in front of that body.
 */
package com.belvofen.pzoprotocol.items

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

class BonfireCookRequestBin(val bonfireId: Int, val recipe: Int) : BincoInterface {

	override fun toBin(): ByteArray {
		val result = mutableListOf<Byte>()
		val bs0 = DecodeUtils.intToBin(bonfireId)
		for (b in bs0) {
			result.add(b)
		}
		val bs1 = DecodeUtils.intToBin(recipe)
		for (b in bs1) {
			result.add(b)
		}
		return result.toByteArray()
	}

	/**
	 * The header goes before the body, and it carries the same id that getBincoId returns.
	 */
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
		val BINCO_ID = 628
	}

	override fun getBincoId(): Int {
		return BINCO_ID
	}

}
