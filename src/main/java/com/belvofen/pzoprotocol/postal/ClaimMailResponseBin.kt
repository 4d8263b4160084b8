/*
 * Encodes a mail claim outcome as message 370 followed by one status byte. toMessage prepends the
 * short-encoded id before that byte.
 */
package com.belvofen.pzoprotocol.postal

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

enum class ClaimMailResponseBin : BincoInterface {
  SUCCESS,
  NOT_FOUND,
  NO_SPACE,
  ALREADY_CLAIMED,
  NOTHING_TO_CLAIM,
  ;

  override fun getBincoId(): Int = BINCO_ID

  override fun toBin(): ByteArray {
    val result: ArrayList<Byte> = ArrayList()

    // Each constant has a fixed code from 1 to 5 rather than its ordinal, so reordering the
    // entries keeps the codes. For example, SUCCESS writes 1 although its ordinal is 0.
    when (this) {
      SUCCESS -> result.add(1)
      NOT_FOUND -> result.add(2)
      NO_SPACE -> result.add(3)
      ALREADY_CLAIMED -> result.add(4)
      NOTHING_TO_CLAIM -> result.add(5)
      else -> throw Exception("Not found enum value")
    }

    return result.toByteArray()
  }

  override fun toMessage(): ByteArray {
    val result: ArrayList<Byte> = ArrayList()

    DecodeUtils.shortToBin(BINCO_ID.toShort()).forEach { result.add(it) }

    toBin().forEach { result.add(it) }

    return result.toByteArray()
  }

  companion object {
    val BINCO_ID: Int = 370
  }
}
