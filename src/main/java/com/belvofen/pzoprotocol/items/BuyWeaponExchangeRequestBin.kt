/*
 * Serializes a trader id followed by an item type string through DecodeUtils in toBin. toMessage
 * puts the id 744, written as a short, in front of that body.
 */
package com.belvofen.pzoprotocol.items

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

//744
class BuyWeaponExchangeRequestBin(val traderId: Int, val itemType: String): BincoInterface {
  override fun getBincoId(): Int = BINCO_ID
  override fun toBin(): ByteArray {
    val out = mutableListOf<Byte>()
    out.addAll(DecodeUtils.intToBin(traderId).toList())
    out.addAll(DecodeUtils.stringToBin(itemType).toList())
    return out.toByteArray()
  }

  /**
   * Calls toBin, so the body bytes are built again on each call.
   */
  override fun toMessage(): ByteArray {
    val out = mutableListOf<Byte>()
    out.addAll(DecodeUtils.shortToBin(BINCO_ID.toShort()).toList())
    out.addAll(toBin().toList())
    return out.toByteArray()
  }

  companion object {
    val BINCO_ID = 744
  }
}
