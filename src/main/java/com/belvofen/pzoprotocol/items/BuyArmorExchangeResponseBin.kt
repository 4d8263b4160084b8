/*
 * Armor exchange outcome sent as one code byte, from 1 for SUCCESS to 8 for INVALID in declaration
 * order, which toMessage places after BINCO_ID 720 as a short.
 */
package com.belvofen.pzoprotocol.items

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

enum class BuyArmorExchangeResponseBin : BincoInterface {
	SUCCESS,
	NO_LEVEL,
	NO_MONEY,
	NO_REPA,
	NO_RESOURCES,
	NO_PREV_ARMOR,
	NO_SPACE,
	INVALID;

	override fun toBin(): ByteArray {
		val result = mutableListOf<Byte>()
		// Each code is written out per constant rather than taken from the ordinal, so NO_REPA
		// yields byte 4 regardless of its position, and an inserted constant needs its own branch.
		when (this) {
			SUCCESS -> result.add((1).toByte())
			NO_LEVEL -> result.add((2).toByte())
			NO_MONEY -> result.add((3).toByte())
			NO_REPA -> result.add((4).toByte())
			NO_RESOURCES -> result.add((5).toByte())
			NO_PREV_ARMOR -> result.add((6).toByte())
			NO_SPACE -> result.add((7).toByte())
			INVALID -> result.add((8).toByte())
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
		val BINCO_ID = 720
	}

	override fun getBincoId(): Int {
		return BINCO_ID
	}
}
