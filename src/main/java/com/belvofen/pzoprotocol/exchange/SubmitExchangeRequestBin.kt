/*
 * Serializes message 210, whose body is a single id encoded by intToBin; toMessage prepends the
 * short message id.
 */
package com.belvofen.pzoprotocol.exchange

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

/**
 * id is the body field, not the message id, which is always BINCO_ID 210.
 */
class SubmitExchangeRequestBin(val id: Int): BincoInterface {
  override fun toBin(): ByteArray {
    val data = arrayListOf<Byte>()
    DecodeUtils.intToBin(id).forEach { data.add(it) }
    return data.toByteArray()
  }

  override fun toMessage(): ByteArray {
    val data = arrayListOf<Byte>()

    DecodeUtils.shortToBin(BINCO_ID.toShort()).forEach { data.add(it) }
    toBin().forEach { data.add(it) }

    return data.toByteArray()
  }

  companion object {

    val BINCO_ID = 210
  }

  override fun getBincoId(): Int {
    return BINCO_ID
  }
}
