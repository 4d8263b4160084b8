/*
 * Encodes message 211 with no body: toBin is empty, so toMessage returns only the short id bytes.
 */
package com.belvofen.pzoprotocol.exchange

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

class SubmitExchangeRequestResponseBin: BincoInterface {
  override fun toBin(): ByteArray {
    return arrayListOf<Byte>().toByteArray()
  }

  override fun toMessage(): ByteArray {
    val data = arrayListOf<Byte>()

    DecodeUtils.shortToBin(BINCO_ID.toShort()).forEach { data.add(it) }
    toBin().forEach { data.add(it) }

    return data.toByteArray()
  }

  companion object {
    /**
     * Read by both toMessage and getBincoId, so changing it changes both.
     */
    val BINCO_ID = 211
  }

  override fun getBincoId(): Int {
    return BINCO_ID
  }
}
