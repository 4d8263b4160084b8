/*
 * Encodes a field-less request as id 717 alone: toBin returns an empty array, and toMessage emits
 * just the short-encoded id.
 */
package com.belvofen.pzoprotocol.moves

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

class SwitchWeaponSlotRequestBin() : BincoInterface {
  override fun getBincoId(): Int = BINCO_ID

  override fun toBin(): ByteArray {
    val result: ArrayList<Byte> = ArrayList()

    return result.toByteArray()
  }

  override fun toMessage(): ByteArray {
    val result: ArrayList<Byte> = ArrayList()

    DecodeUtils.shortToBin(BINCO_ID.toShort()).forEach { result.add(it) }

    toBin().forEach { result.add(it) }

    return result.toByteArray()
  }

  companion object {
    /**
     * toMessage narrows this to a short, so it must stay within the short range.
     */
    val BINCO_ID: Int = 717
  }
}
