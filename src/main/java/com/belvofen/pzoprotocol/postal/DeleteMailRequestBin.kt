/*
 * Encodes a mail delete request with a single integer mailId under message id 371. toMessage
 * writes the short-encoded id, then intToBin of mailId, so the id always precedes the payload.
 */
package com.belvofen.pzoprotocol.postal

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

class DeleteMailRequestBin(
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
    val BINCO_ID: Int = 371
  }
}
