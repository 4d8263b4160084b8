/*
 * Serializes message 212: the short id, then toBin's item count, each item's bytes, money and
 * donatMoney, in that order.
 */
package com.belvofen.pzoprotocol.exchange

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils
import com.belvofen.pzoprotocol.items.ItemBin

class SubmitExchangeResponseBin(
  val itemsList: List<ItemBin>,
  val money: Int,
  val donatMoney: Int
): BincoInterface {
  override fun toBin(): ByteArray {
    val data = arrayListOf<Byte>()

    // The count precedes the items so a reader knows how many ItemBin encodings follow; an empty
    // list writes count 0 and no item bytes.
    DecodeUtils.intToBin(itemsList.size).forEach { data.add(it) }

    itemsList.forEach { data.addAll(it.toBin().toList()) }

    DecodeUtils.intToBin(money).forEach { data.add(it) }
    DecodeUtils.intToBin(donatMoney).forEach { data.add(it) }

    return data.toByteArray()
  }

  override fun toMessage(): ByteArray {
    val data = arrayListOf<Byte>()

    DecodeUtils.shortToBin(BINCO_ID.toShort()).forEach { data.add(it) }
    toBin().forEach { data.add(it) }

    return data.toByteArray()
  }

  override fun getBincoId(): Int {
    return BINCO_ID
  }

  companion object {
    val BINCO_ID = 212
  }
}
