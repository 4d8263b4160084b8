/*
 * Response counterpart of the request wrapper: toBin writes the id and then the inner response's
 * complete message, and toMessage puts type id 601, as a short, in front.
 */
package com.belvofen.pzoprotocol

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

class ResponseWithIDBin(
    val id: Int,
    val response: BincoInterface,
) : BincoInterface {
    override fun toBin(): ByteArray {
        val arr =
            ArrayList<Byte>().apply {
                DecodeUtils.intToBin(id).forEach { add(it) }
                // The inner message carries its own type id, so a reader can tell which response
                // follows the id.
                response.toMessage().forEach { add(it) }
            }
        return arr.toByteArray()
    }

    override fun toMessage(): ByteArray {
        val arr =
            ArrayList<Byte>().apply {
                DecodeUtils.shortToBin(ResponseWithIDBin.BINCO_ID.toShort()).forEach { add(it) }
                this@ResponseWithIDBin.toBin().forEach { add(it) }
            }
        return arr.toByteArray()
    }

    override fun getBincoId(): Int = ResponseWithIDBin.BINCO_ID

    companion object {
        const val BINCO_ID = 601
    }
}
