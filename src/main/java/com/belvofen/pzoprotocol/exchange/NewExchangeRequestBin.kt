/*
 * Serializes message 208: toBin encodes playerId with intToBin, and toMessage prefixes that body
 * with the short id.
 */
package com.belvofen.pzoprotocol.exchange

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

class NewExchangeRequestBin(val playerId: Int): BincoInterface {
  override fun toBin(): ByteArray {
    val data = arrayListOf<Byte>()
    DecodeUtils.intToBin(playerId).forEach { data.add(it) }
    return data.toByteArray()
  }

  override fun toMessage(): ByteArray {
    val data = arrayListOf<Byte>()

    // The id goes before the body; reversing these two calls would change the wire layout.
    DecodeUtils.shortToBin(BINCO_ID.toShort()).forEach { data.add(it) }
    toBin().forEach { data.add(it) }

    return data.toByteArray()
  }

  companion object {


    val BINCO_ID = 208
  }

  override fun getBincoId(): Int {
    return BINCO_ID
  }
}
