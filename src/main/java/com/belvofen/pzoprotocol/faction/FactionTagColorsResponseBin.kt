/*
 * Wraps one String in a message with id 650. toBin emits only stringToBin of colorsPipe, and
 * toMessage prefixes the id written by shortToBin. The string goes out as it stands, so any
 * separators inside it are left for the reader to split.
 */
package com.belvofen.pzoprotocol.faction

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

class FactionTagColorsResponseBin(
    val colorsPipe: String
) : BincoInterface {
    override fun toBin(): ByteArray {
        val bin = arrayListOf<Byte>()

        DecodeUtils.stringToBin(colorsPipe).forEach {
            bin.add(it)
        }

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
        val BINCO_ID: Int = 650
    }
}
