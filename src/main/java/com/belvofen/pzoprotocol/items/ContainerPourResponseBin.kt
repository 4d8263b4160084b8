/*
 * Encodes success as 0x01 and failure as 0x02 in a single byte. toMessage puts the id 751, written
 * as a short, in front of that byte.
 */
package com.belvofen.pzoprotocol.items

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

//751
enum class ContainerPourResponseBin: BincoInterface {
  SUCCESS,
  FAIL;

  override fun getBincoId(): Int = BINCO_ID
  override fun toBin(): ByteArray {
    val out = mutableListOf<Byte>()
    // A constant added without its own branch would reach the else and throw instead of producing
    // a byte.
    when (this) {
      SUCCESS -> out.add(0x01)
      FAIL -> out.add(0x02)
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
    val BINCO_ID = 751
  }
}
