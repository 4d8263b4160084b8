/*
 * Encodes leaving the squad, with id 324. There are no fields, so toBin returns an empty array and
 * the message is the id header alone.
 */
package com.belvofen.pzoprotocol.squad

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

class SquadLeaveRequestBin:BincoInterface {
    companion object {
        val BINCO_ID: Int =324
    }


    override fun getBincoId(): Int = Companion.BINCO_ID

    override fun toBin(): ByteArray {
        val bytes = arrayListOf<Byte>()

        return bytes.toByteArray()
    }

    override fun toMessage(): ByteArray {
        val bytes = arrayListOf<Byte>()
        // toShort keeps the low 16 bits; 324 fits, so the header carries it unchanged.
        DecodeUtils.shortToBin(Companion.BINCO_ID.toShort()).forEach { bytes.add(it) }
        toBin().forEach { bytes.add(it) }
        return bytes.toByteArray()
    }

}
