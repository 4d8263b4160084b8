/*
 * Serializes a repair request. toBin encodes repairType with DecodeUtils.intToBin, and toMessage
 * puts the type id 534 ahead of that payload.
 */
package com.belvofen.pzoprotocol.rewards

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

class TechRepairRequestBin(val repairType: Int): BincoInterface {

    override fun toBin(): ByteArray {
       val message = mutableListOf<Byte>()
       // Any Int is written as it is. For example, TechRepairRequest.ARMOR becomes intToBin(2).
       DecodeUtils.intToBin(repairType).forEach { message.add(it) }
       return message.toByteArray()
    }

    override fun toMessage(): ByteArray {
       val message = mutableListOf<Byte>()
        DecodeUtils.shortToBin(getBincoId().toShort()).forEach { message.add(it) }
        toBin().forEach { message.add(it) }
        return message.toByteArray()
    }

    override fun getBincoId() = BINCO_ID

    companion object {
        val BINCO_ID = 534
    }
}
