/*
 * Serializes a move update into a message: toMessage writes the id 306 through
 * DecodeUtils.shortToBin, then appends the body from toBin, which holds direction, x, y, the run
 * and moveWhileAiming flags, and seq, in that order.
 */
package com.belvofen.pzoprotocol.moves

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

class MoveRequestBin(val direction: Float, val x: Float, val y: Float, val run: Boolean, val moveWhileAiming: Boolean, val seq: Int): BincoInterface {
    override fun toBin(): ByteArray {
        // Inside apply, each addAll adds to the new ArrayList. In the boolToBin line, the argument
        // run names the Boolean property, not the scope function.
        return ArrayList<Byte>().apply {
            run { addAll(DecodeUtils.floatToBin(direction).toTypedArray()) }
            run { addAll(DecodeUtils.floatToBin(x).toTypedArray()) }
            run { addAll(DecodeUtils.floatToBin(y).toTypedArray()) }
            run { addAll(DecodeUtils.boolToBin(run).toTypedArray()) }
            run { addAll(DecodeUtils.boolToBin(moveWhileAiming).toTypedArray()) }
            run { addAll(DecodeUtils.intToBin(seq).toTypedArray()) }
        }.toByteArray()
    }

    override fun toMessage(): ByteArray {
        val byteList = mutableListOf<Byte>();
        // The id comes first and toBin's bytes follow it directly, with no length or separator
        // between them.
        DecodeUtils.shortToBin(BINCO_ID.toShort()).forEach {
            byteList.add(it)
        }
        toBin().forEach{byteList.add(it)}
        return byteList.toByteArray()
    }

    companion object {
        val BINCO_ID = 306;

    }

    override fun getBincoId(): Int {
        return BINCO_ID;
    }
}
