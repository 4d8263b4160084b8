/*
 * Bonfire cooking outcome as a one-byte code, SUCCESS 1 and FAIL 2, which toMessage places after
 * the short-encoded BINCO_ID 629.
 */
package com.belvofen.pzoprotocol.items

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

enum class BonfireCookResponseBin : BincoInterface {
	SUCCESS,
	FAIL;

	override fun toBin(): ByteArray {
		val result = mutableListOf<Byte>()
		// The mapping is by name, so a new constant needs its own branch and a code not already
		// taken.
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
		val BINCO_ID = 629
	}

	override fun getBincoId(): Int {
		return BINCO_ID
	}
}
