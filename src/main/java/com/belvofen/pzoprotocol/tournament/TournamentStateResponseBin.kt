/*
 * Serializes a tournament state response for the binco protocol. toBin writes the eight fields one
 * after another in constructor order through DecodeUtils. toMessage then puts the binco id 701 in
 * front of them, written as a short. A reader has to decode the fields in this same sequence, so
 * reordering, adding or removing a field here changes the wire format.
 */
package com.belvofen.pzoprotocol.tournament

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

class TournamentStateResponseBin(
    val active: Boolean,
    val kind: Int,
    val targetCode: String,
    val targetTitle: String,
    val targetCount: Int,
    val myScore: Int,
    val leaderboard: String,
    val startedAtMs: Long,
) : BincoInterface {

    companion object {
        val BINCO_ID = 701
    }

    override fun getBincoId(): Int = BINCO_ID

    /**
     * The order of these writes is the wire order, and it must match the decoder field for field.
     */
    override fun toBin(): ByteArray {
        val r = arrayListOf<Byte>()
        r.addAll(DecodeUtils.boolToBin(active).toList())
        r.addAll(DecodeUtils.intToBin(kind).toList())
        r.addAll(DecodeUtils.stringToBin(targetCode).toList())
        r.addAll(DecodeUtils.stringToBin(targetTitle).toList())
        r.addAll(DecodeUtils.intToBin(targetCount).toList())
        r.addAll(DecodeUtils.intToBin(myScore).toList())
        r.addAll(DecodeUtils.stringToBin(leaderboard).toList())
        r.addAll(DecodeUtils.longToBin(startedAtMs).toList())
        return r.toByteArray()
    }

    // Message layout: binco id as a short, followed by the serialized fields
    override fun toMessage(): ByteArray {
        val r = arrayListOf<Byte>()
        // The id 701 fits in a short, so toShort keeps its value.
        r.addAll(DecodeUtils.shortToBin(bincoId.toShort()).toList())
        r.addAll(toBin().toList())
        return r.toByteArray()
    }

}
