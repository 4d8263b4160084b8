/*
 * Encodes each of eight outcomes as one byte, 1 through 8 in declaration order. toMessage puts the
 * id 745, written as a short, in front of that byte.
 */
package com.belvofen.pzoprotocol.items

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

//745
enum class BuyWeaponExchangeResponseBin: BincoInterface {
  SUCCESS,
  NO_LEVEL,
  NO_MONEY,
  NO_REPA,
  NO_RESOURCES,
  NO_PREV_WEAPON,
  NO_SPACE,
  INVALID;

  override fun getBincoId(): Int = BINCO_ID
  override fun toBin(): ByteArray {
    val out = mutableListOf<Byte>()
    // Codes are fixed per constant, for example NO_PREV_WEAPON gives 0x06. A constant added
    // without its own branch would reach the else and throw.
    when (this) {
      SUCCESS -> out.add(0x01)
      NO_LEVEL -> out.add(0x02)
      NO_MONEY -> out.add(0x03)
      NO_REPA -> out.add(0x04)
      NO_RESOURCES -> out.add(0x05)
      NO_PREV_WEAPON -> out.add(0x06)
      NO_SPACE -> out.add(0x07)
      INVALID -> out.add(0x08)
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
    val BINCO_ID = 745
  }
}
