/*
 * Encodes a ban notice whose body is only the message string; toMessage puts ID 514, narrowed to a
 * Short, in front of it.
 */
package com.belvofen.pzoprotocol

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

/**
 * Ответ на вход: вход заблокирован.
 */
class LoginBannedResponseBin(
    val message: String
) : BincoInterface {
    companion object {
        val BINCO_ID = 514
    }

    override fun getBincoId(): Int = BINCO_ID
    /**
     * The body holds only the stringToBin output of message, so its length follows the text.
     */
    override fun toBin(): ByteArray {
        val result = mutableListOf<Byte>()
        val messageBytes = DecodeUtils.stringToBin(message)
        for (byte in messageBytes) result.add(byte)
        return result.toByteArray()
    }

    override fun toMessage(): ByteArray {
        val result = mutableListOf<Byte>()
        val bincoIdBytes = DecodeUtils.shortToBin(bincoId.toShort())
        for (byte in bincoIdBytes) result.add(byte)
        val messageBytes = toBin()
        for (byte in messageBytes) result.add(byte)
        return result.toByteArray()
    }
}
