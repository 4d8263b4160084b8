/*
 * Header-only message. toBin returns zero bytes, so toMessage emits just BINCO_ID through
 * shortToBin, followed by nothing.
 */
package com.belvofen.pzoprotocol.events

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

class SoonVibrosSkillResponseBin   : BincoInterface {

    override fun toBin(): ByteArray {
        val bin : MutableList<Byte> = mutableListOf()
        return bin.toByteArray()
    }

    /**
     * BINCO_ID is 153, which is inside Short range, so toShort keeps its value unchanged.
     */
    override fun toMessage(): ByteArray {
        val bytes : MutableList<Byte> = mutableListOf()
        DecodeUtils.shortToBin(BINCO_ID.toShort()).forEach {
            bytes.add(it)
        }
        toBin().forEach {
            bytes.add(it)
        }
        return bytes.toByteArray()
    }

    override fun getBincoId(): Int {
        return BINCO_ID
    }

    companion object{
        val BINCO_ID : Int = 153
    }
}
