/*
 * Serializes a request holding a trader id, an item type string and a quantity. toBin writes the
 * three fields in that order through DecodeUtils. toMessage puts the id 267, written as a short,
 * in front of that body.
 */
package com.belvofen.pzoprotocol.items

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

class BuyRepaItemRequestBin(val traderId: Int, val itemType: String, val quantity: Int): BincoInterface {
  override fun getBincoId(): Int = BINCO_ID
  override fun toBin(): ByteArray {
    val out = mutableListOf<Byte>()
    out.addAll(DecodeUtils.intToBin(traderId).toList())
    out.addAll(DecodeUtils.stringToBin(itemType).toList())
    out.addAll(DecodeUtils.intToBin(quantity).toList())
    return out.toByteArray()
  }

  override fun toMessage(): ByteArray {
    val out = mutableListOf<Byte>()
    // The id bytes come first and the toBin bytes follow directly, with no length field between
    // them.
    out.addAll(DecodeUtils.shortToBin(BINCO_ID.toShort()).toList())
    out.addAll(toBin().toList())
    return out.toByteArray()
  }

  companion object {
    val BINCO_ID = 267
  }
}
