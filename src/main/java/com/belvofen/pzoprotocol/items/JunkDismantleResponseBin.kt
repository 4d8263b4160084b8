/*
 * Enum of dismantle outcomes that serializes itself as a binco message: a short holding the id
 * 643, then one status byte.
 */
package com.belvofen.pzoprotocol.items

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

enum class JunkDismantleResponseBin : BincoInterface {
    SUCCESS,
    FAIL,
    NOT_AT_STANOK,
    INVALID,
    NOT_ENOUGH,
    NO_SPACE;

    companion object {
        const val BINCO_ID = 643
    }

    override fun getBincoId(): Int = BINCO_ID

    override fun toBin(): ByteArray {
        val arrayList = ArrayList<Byte>()
        // Codes are one-based and assigned explicitly instead of taken from ordinal, so
        // NOT_ENOUGH, ordinal 4, writes 5. Reordering the constants leaves the wire codes
        // unchanged. A new constant with no branch of its own reaches the throwing else.
        when (this) {
            SUCCESS -> arrayList.add(1)
            FAIL -> arrayList.add(2)
            NOT_AT_STANOK -> arrayList.add(3)
            INVALID -> arrayList.add(4)
            NOT_ENOUGH -> arrayList.add(5)
            NO_SPACE -> arrayList.add(6)
            else -> throw Exception("Not found enum value")
        }
        return arrayList.toByteArray()
    }

    override fun toMessage(): ByteArray {
        val binMessage = ArrayList<Byte>()
        DecodeUtils.shortToBin(BINCO_ID.toShort()).forEach { binMessage.add(it) }
        toBin().forEach { binMessage.add(it) }
        return binMessage.toByteArray()
    }
}
