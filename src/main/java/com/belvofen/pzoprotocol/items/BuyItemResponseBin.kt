/*
 * Purchase outcome written as one code byte (SUCCESS 1, NO_MONEY 2, NO_SPACE 3, INVALID 4), which
 * toMessage places after BINCO_ID 251 in short form.
 */
package com.belvofen.pzoprotocol.items

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

enum class BuyItemResponseBin : BincoInterface {
	SUCCESS,
	NO_MONEY,
	NO_SPACE,
	INVALID;

	override fun toBin(): ByteArray {
		val result = mutableListOf<Byte>()
		when (this) {
			SUCCESS -> result.add((1).toByte())
			NO_MONEY -> result.add((2).toByte())
			NO_SPACE -> result.add((3).toByte())
			INVALID -> result.add((4).toByte())
			else -> throw Exception("Not found enum value")
		}
		return result.toByteArray()
	}

	override fun toMessage(): ByteArray {
		val result = mutableListOf<Byte>()
		// The message is the shortToBin header followed by exactly one body byte from toBin.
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
		val BINCO_ID = 251
	}

	override fun getBincoId(): Int {
		return BINCO_ID
	}
}
