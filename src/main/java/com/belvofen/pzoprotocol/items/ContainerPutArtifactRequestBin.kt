/*
 * Serializes two ints, the container id and then the artifact id, through DecodeUtils.intToBin.
 * toMessage puts the id 723, written as a short, in front of them.
 */
package com.belvofen.pzoprotocol.items

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

//723
class ContainerPutArtifactRequestBin(val containerId: Int, val artifactId: Int): BincoInterface {
  override fun getBincoId(): Int = BINCO_ID
  /**
   * Field order here is the wire order, so swapping the two lines would swap which int is read as
   * the container.
   */
  override fun toBin(): ByteArray {
    val out = mutableListOf<Byte>()
    out.addAll(DecodeUtils.intToBin(containerId).toList())
    out.addAll(DecodeUtils.intToBin(artifactId).toList())
    return out.toByteArray()
  }

  override fun toMessage(): ByteArray {
    val out = mutableListOf<Byte>()
    out.addAll(DecodeUtils.shortToBin(BINCO_ID.toShort()).toList())
    out.addAll(toBin().toList())
    return out.toByteArray()
  }

  companion object {
    val BINCO_ID = 723
  }
}
