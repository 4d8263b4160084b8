/*
 * Wire form of the four exchange outcomes: toBin writes one byte per constant, and toMessage puts
 * the 748 type id in front of it.
 */
package com.belvofen.pzoprotocol.items

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

enum class ExchangeOldPartsResponseBin: BincoInterface {
    SUCCESS,
    NOT_ENOUGH,
    NO_SPACE,
    INVALID;

    override fun toBin(): ByteArray {
        val array = mutableListOf<Byte>()

        // Codes run 1 to 4 in declaration order and are set by hand rather than taken from
        // ordinals, so NOT_ENOUGH encodes as 2 even if the constants are reordered.
        when (this) {
            SUCCESS -> {
                array.add(1)
            }
            NOT_ENOUGH -> {
                array.add(2)
            }
            NO_SPACE -> {
                array.add(3)
            }
            INVALID -> {
                array.add(4)
            }
            else -> {
                throw Exception("Not found enum value")
            }
        }

        return array.toByteArray()
    }

    override fun toMessage(): ByteArray {
        val array = mutableListOf<Byte>()
        // The message is the type id header followed by that single code byte.
        array.addAll(DecodeUtils.shortToBin(BINCO_ID.toShort()).toList())
        array.addAll(toBin().toList())

        return array.toByteArray()
    }

    override fun getBincoId(): Int {
        return BINCO_ID
    }

    companion object {
        const val BINCO_ID = 748
    }
}
