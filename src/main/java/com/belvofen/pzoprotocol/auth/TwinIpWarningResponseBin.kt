/*
 * Carries a text warning as a message: the body is the encoded message string alone, and the full
 * message puts the id, as a short, in front of it.
 */
package com.belvofen.pzoprotocol.auth

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

class TwinIpWarningResponseBin(
    override val message: String,
) : BincoInterface, TwinIpWarningResponse {
    companion object {
        val BINCO_ID = 735
    }

    override fun getBincoId(): Int = BINCO_ID

    override fun toBin(): ByteArray = DecodeUtils.stringToBin(message)

    override fun toMessage(): ByteArray = DecodeUtils.shortToBin(BINCO_ID.toShort()) + toBin()
}
