/*
 * Wire form of the same two outcomes: toBin maps each constant to a single byte, and toMessage
 * puts the 726 type id in front of it.
 */
package com.belvofen.pzoprotocol.items

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

enum class ContainerTakeArtifactResponseBin: BincoInterface {
    SUCCESS,
    FAIL;

    override fun toBin(): ByteArray {
        val array = mutableListOf<Byte>()

        // Codes are set by hand, SUCCESS 1 and FAIL 2, not the ordinals 0 and 1, so reordering the
        // constants keeps the bytes the same.
        when (this) {
            SUCCESS -> {
                array.add(1)
            }
            FAIL -> {
                array.add(2)
            }
            else -> {
                throw Exception("Not found enum value")
            }
        }

        return array.toByteArray()
    }

    override fun toMessage(): ByteArray {
        val array = mutableListOf<Byte>()
        array.addAll(DecodeUtils.shortToBin(BINCO_ID.toShort()).toList())
        array.addAll(toBin().toList())

        return array.toByteArray()
    }

    override fun getBincoId(): Int {
        return BINCO_ID
    }

    companion object {
        const val BINCO_ID = 726
    }
}
