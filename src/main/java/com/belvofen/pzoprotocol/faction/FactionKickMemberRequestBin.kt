/*
 * Encodes a kick request naming a member by login: toBin is the stringToBin form of memberLogin,
 * and toMessage puts BINCO_ID 618 first as a short, so the frame is that id followed by the
 * encoded login.
 */
package com.belvofen.pzoprotocol.faction

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

class FactionKickMemberRequestBin(
    val memberLogin: String
) : BincoInterface {
    override fun toBin(): ByteArray {
        return mutableListOf<Byte>().apply {
            addAll(DecodeUtils.stringToBin(memberLogin).toList())
        }.toByteArray()
    }

    override fun toMessage(): ByteArray {
        return mutableListOf<Byte>().apply {
            addAll(DecodeUtils.shortToBin(bincoId.toShort()).toList())
            addAll(this@FactionKickMemberRequestBin.toBin().toList())
        }.toByteArray()
    }

    override fun getBincoId(): Int {
        return BINCO_ID
    }

    companion object {
        val BINCO_ID = 618
    }
}
