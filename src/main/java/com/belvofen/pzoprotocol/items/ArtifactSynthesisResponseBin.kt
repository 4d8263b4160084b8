/*
 * Outcome of artifact synthesis that encodes itself: toBin gives a single code byte, and toMessage
 * puts BINCO_ID 277 from shortToBin in front of it.
 */
package com.belvofen.pzoprotocol.items

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

enum class ArtifactSynthesisResponseBin : BincoInterface {
	SUCCESS,
	FAIL;

	override fun toBin(): ByteArray {
		val result = mutableListOf<Byte>()
		// Codes are bound by name, not by ordinal, so SUCCESS stays 1 and FAIL stays 2 even if the
		// constants are reordered.
		when (this) {
			SUCCESS -> result.add((1).toByte())
			FAIL -> result.add((2).toByte())
			else -> throw Exception("Not found enum value")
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
		val BINCO_ID = 277
	}

	override fun getBincoId(): Int {
		return BINCO_ID
	}
}
