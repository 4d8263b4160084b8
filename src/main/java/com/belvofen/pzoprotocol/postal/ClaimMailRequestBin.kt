/*
 * Encodes a mail claim request carrying one integer mailId under message id 369. toMessage writes
 * the short-encoded id first, then the toBin payload. For example, ClaimMailRequestBin(5) becomes
 * the bytes of shortToBin(369) followed by those of intToBin(5).
 */
package com.belvofen.pzoprotocol.postal

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

class ClaimMailRequestBin(
  val mailId: Int,
) : BincoInterface {
  override fun getBincoId(): Int = BINCO_ID

  override fun toBin(): ByteArray {
    val result: ArrayList<Byte> = ArrayList()

    DecodeUtils.intToBin(mailId).forEach { result.add(it) }

    return result.toByteArray()
  }

  override fun toMessage(): ByteArray {
    val result: ArrayList<Byte> = ArrayList()

    DecodeUtils.shortToBin(BINCO_ID.toShort()).forEach { result.add(it) }

    toBin().forEach { result.add(it) }

    return result.toByteArray()
  }

  companion object {
    val BINCO_ID: Int = 369
  }
}
