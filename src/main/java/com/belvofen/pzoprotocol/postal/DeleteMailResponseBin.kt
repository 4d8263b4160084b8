/*
 * Encodes a delete outcome as message 372 followed by one status byte. SUCCESS is written as 1 and
 * NOT_FOUND as 2, not as their ordinals 0 and 1. toMessage prepends the id as a short before that
 * byte.
 */
package com.belvofen.pzoprotocol.postal

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

enum class DeleteMailResponseBin : BincoInterface {
  SUCCESS,
  NOT_FOUND,
  ;

  override fun getBincoId(): Int = BINCO_ID

  override fun toBin(): ByteArray {
    val result: ArrayList<Byte> = ArrayList()

    when (this) {
      SUCCESS -> result.add(1)
      NOT_FOUND -> result.add(2)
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
    val BINCO_ID: Int = 372
  }
}
