/*
 * Builds the message for id 608, which carries no payload fields. toBin returns an empty array, so
 * toMessage emits only the id header from shortToBin.
 */
package com.belvofen.pzoprotocol.faction

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

class FactionMyDetailsRequestBin(

) : BincoInterface {
    override fun toBin(): ByteArray {
        val bin = arrayListOf<Byte>()


        return bin.toByteArray()
    }

    override fun getBincoId(): Int = BINCO_ID

    override fun toMessage(): ByteArray {
        val bin = arrayListOf<Byte>()

        DecodeUtils.shortToBin(bincoId.toShort()).forEach {
            bin.add(it)
        }
        toBin().forEach {
            bin.add(it)
        }

        return bin.toByteArray()
    }
    companion object{
        val BINCO_ID: Int = 608
    }
}
