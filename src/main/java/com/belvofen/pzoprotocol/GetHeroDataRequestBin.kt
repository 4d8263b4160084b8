/*
 * Builds the outgoing hero-data request: toMessage writes BINCO_ID through DecodeUtils.shortToBin,
 * then appends the body from toBin, which is empty, so the request carries no parameters.
 */
package com.belvofen.pzoprotocol

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

class GetHeroDataRequestBin: BincoInterface {
    companion object {
        val BINCO_ID = 505
    }

    override fun getBincoId(): Int {
        return BINCO_ID
    }

    override fun toBin(): ByteArray {
        return ArrayList<Byte>().toByteArray()
    }

    override fun toMessage(): ByteArray {
        val bin = ArrayList<Byte>()
        // toShort keeps only the low 16 bits, so BINCO_ID must fit in a Short.
        val byteId = DecodeUtils.shortToBin(BINCO_ID.toShort())
        byteId.forEach {
            bin.add(it)
        }

        val body = toBin()
        body.forEach {
            bin.add(it)
        }

        return bin.toByteArray()
    }

}
