/*
 * Serializes message 209 as the short id followed by a body of exchangeId, then playerName.
 */
package com.belvofen.pzoprotocol.exchange

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

class NewExchangeResponseBin(val exchangeId: Int, val playerName: String): BincoInterface {
  override fun toBin(): ByteArray {
    val data = arrayListOf<Byte>()
    // exchangeId precedes playerName, and this order is the wire layout, so swapping the lines
    // changes what the reader decodes.
    DecodeUtils.intToBin(exchangeId).forEach { data.add(it) }
    DecodeUtils.stringToBin(playerName).forEach { data.add(it) }
    return data.toByteArray()
  }

  override fun toMessage(): ByteArray {
    val data = arrayListOf<Byte>()

    DecodeUtils.shortToBin(BINCO_ID.toShort()).forEach { data.add(it) }
    toBin().forEach { data.add(it) }

    return data.toByteArray()
  }

  companion object {
    val BINCO_ID = 209
  }

  override fun getBincoId(): Int {
    return BINCO_ID
  }
}
