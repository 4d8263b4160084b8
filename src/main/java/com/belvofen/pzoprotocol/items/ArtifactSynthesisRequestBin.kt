/*
 * Builds the wire bytes for a five-item synthesis request. toBin appends each id through
 * DecodeUtils.intToBin in the order itemId1 to itemId5, and toMessage puts BINCO_ID, encoded by
 * shortToBin, in front of that body.
 */
package com.belvofen.pzoprotocol.items

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

class ArtifactSynthesisRequestBin(val itemId1: Int, val itemId2: Int, val itemId3: Int, val itemId4: Int, val itemId5: Int) :
	BincoInterface {

	override fun toBin(): ByteArray {
		// The order of these append blocks sets the payload layout, so reordering them moves ids
		// to other positions in the bytes.
		val result = mutableListOf<Byte>()
		val bs0 = DecodeUtils.intToBin(itemId1)
		for (b in bs0) {
			result.add(b)
		}
		val bs1 = DecodeUtils.intToBin(itemId2)
		for (b in bs1) {
			result.add(b)
		}
		val bs2 = DecodeUtils.intToBin(itemId3)
		for (b in bs2) {
			result.add(b)
		}
		val bs3 = DecodeUtils.intToBin(itemId4)
		for (b in bs3) {
			result.add(b)
		}
		val bs4 = DecodeUtils.intToBin(itemId5)
		for (b in bs4) {
			result.add(b)
		}
		return result.toByteArray()
	}

	override fun toMessage(): ByteArray {
		val result = mutableListOf<Byte>()
		// toShort keeps only the low 16 bits of the Int, and 269 fits unchanged.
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
		val BINCO_ID = 269
	}

	override fun getBincoId(): Int {
		return BINCO_ID
	}

}
