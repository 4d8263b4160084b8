/*
 * Serializes registration credentials with the same login-then-password layout as LoginRequestBin,
 * framed behind type id 3 so that a receiver tells the two apart by the header alone.
 */
package com.belvofen.pzoprotocol.auth

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

class RegistrationRequestBin (
    val login: String,
    val password: String,
): BincoInterface{
    companion object{
        val BINCO_ID = 3
    }

    override fun getBincoId(): Int = 3

    override fun toBin(): ByteArray {
        val answer = mutableListOf<Byte>()
        answer += DecodeUtils.stringToBin(login).toList()
        answer += DecodeUtils.stringToBin(password).toList()
        return answer.toByteArray()
    }

    override fun toMessage(): ByteArray {
        return mutableListOf<Byte>().apply {
            // The header comes before the payload, and the literal 3 must match BINCO_ID and
            // getBincoId.
            this += DecodeUtils.shortToBin(3).toList()
            this += this@RegistrationRequestBin.toBin().toList()
        }.toByteArray()
    }

}
