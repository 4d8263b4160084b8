/*
 * Wraps another encodable request with an integer id: toBin writes the id and then the inner
 * request's full message, and toMessage puts this wrapper's own type id 600, as a short, in front.
 */
package com.belvofen.pzoprotocol

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

class RequestWithIDBin(
    val id: Int,
    val request: BincoInterface,
) : BincoInterface {
    override fun toBin(): ByteArray {
        val arr =
            ArrayList<Byte>().apply {
                DecodeUtils.intToBin(id).forEach { add(it) }
                // Uses toMessage rather than toBin, so the inner request's own type id travels
                // with it.
                request.toMessage().forEach { add(it) }
            }
        return arr.toByteArray()
    }

    override fun toMessage(): ByteArray {
        val arr =
            ArrayList<Byte>().apply {
                DecodeUtils.shortToBin(RequestWithIDBin.BINCO_ID.toShort()).forEach { add(it) }
                this@RequestWithIDBin.toBin().forEach { add(it) }
            }
        return arr.toByteArray()
    }

    override fun getBincoId(): Int = RequestWithIDBin.BINCO_ID

    companion object {
        const val BINCO_ID = 600
    }
}
