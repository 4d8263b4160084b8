/*
 * Serializes two ints, the container id and then the solution id, through DecodeUtils.intToBin.
 * toMessage puts the id 750, written as a short, in front of them.
 */
package com.belvofen.pzoprotocol.items

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

//750
class ContainerPourRequestBin(val containerId: Int, val solutionId: Int): BincoInterface {
  override fun getBincoId(): Int = BINCO_ID
  override fun toBin(): ByteArray {
    val out = mutableListOf<Byte>()
    out.addAll(DecodeUtils.intToBin(containerId).toList())
    out.addAll(DecodeUtils.intToBin(solutionId).toList())
    return out.toByteArray()
  }

  /**
   * The result is the short id bytes followed directly by the toBin bytes, with no length field
   * between them.
   */
  override fun toMessage(): ByteArray {
    val out = mutableListOf<Byte>()
    out.addAll(DecodeUtils.shortToBin(BINCO_ID.toShort()).toList())
    out.addAll(toBin().toList())
    return out.toByteArray()
  }

  companion object {
    val BINCO_ID = 750
  }
}
