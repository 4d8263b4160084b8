/*
 * Encodes one of four outcomes as a single byte, 1 through 4 in declaration order. toMessage puts
 * the id 268, written as a short, in front of that byte, so the whole message is the id bytes plus
 * one byte.
 */
package com.belvofen.pzoprotocol.items

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

//268
enum class BuyRepaItemResponseBin: BincoInterface {
  SUCCESS,
  NO_REPA,
  NO_SPACE,
  INVALID;

  override fun getBincoId(): Int = BINCO_ID
  override fun toBin(): ByteArray {
    val out = mutableListOf<Byte>()
    // Each constant has an explicit code instead of using its ordinal, so reordering the constants
    // leaves the byte values unchanged; for example NO_SPACE always gives 0x03.
    when (this) {
      SUCCESS -> out.add(0x01)
      NO_REPA -> out.add(0x02)
      NO_SPACE -> out.add(0x03)
      INVALID -> out.add(0x04)
      else -> throw Exception("Not found enum value")
    }
    return out.toByteArray()
  }

  override fun toMessage(): ByteArray {
    val out = mutableListOf<Byte>()
    out.addAll(DecodeUtils.shortToBin(BINCO_ID.toShort()).toList())
    out.addAll(toBin().toList())
    return out.toByteArray()
  }

  companion object {
    val BINCO_ID = 268
  }
}
