/*
 * Encodes a squad chat message as delivered, with id 730. toBin writes leaderId, senderName, text
 * and sentAtMs in that order, and toMessage puts the id in front.
 */
package com.belvofen.pzoprotocol.squad

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

class SquadChatMessageResponseBin(
    val leaderId: Int,
    val senderName: String,
    val text: String,
    val sentAtMs: Long,
):BincoInterface {
    companion object {
        val BINCO_ID: Int =730
    }


    override fun getBincoId(): Int = Companion.BINCO_ID

    override fun toBin(): ByteArray {
        val bytes = arrayListOf<Byte>()
        DecodeUtils.intToBin(leaderId).forEach { bytes.add(it) }
        // senderName goes before text. Both are strings, so swapping these two lines changes which
        // value lands in which field while the byte layout still looks valid.
        DecodeUtils.stringToBin(senderName).forEach { bytes.add(it) }
        DecodeUtils.stringToBin(text).forEach { bytes.add(it) }
        DecodeUtils.longToBin(sentAtMs).forEach { bytes.add(it) }
        return bytes.toByteArray()
    }

    override fun toMessage(): ByteArray {
        val bytes = arrayListOf<Byte>()
        DecodeUtils.shortToBin(Companion.BINCO_ID.toShort()).forEach { bytes.add(it) }
        toBin().forEach { bytes.add(it) }
        return bytes.toByteArray()
    }

}
