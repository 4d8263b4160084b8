/*
 * Serializes a login and password into a binary payload, and into a message whose header is type
 * id 1 written through DecodeUtils.shortToBin.
 */
package com.belvofen.pzoprotocol.auth

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

class LoginRequestBin (
    val login: String,
    val password: String,
): BincoInterface{
    companion object{
        val BINCO_ID = 1
    }
    override fun getBincoId(): Int = 1

    override fun toBin(): ByteArray {
        val answer = mutableListOf<Byte>()
        // The login bytes come first and the password bytes second, so a reader must take them in
        // this order.
        answer += DecodeUtils.stringToBin(login).toList()
        answer += DecodeUtils.stringToBin(password).toList()
        return answer.toByteArray()
    }

    override fun toMessage(): ByteArray {
        return mutableListOf<Byte>().apply {
            // The literal 1 repeats BINCO_ID and getBincoId. All three must stay equal so that the
            // header names this type.
            this += DecodeUtils.shortToBin(1).toList()
            this += this@LoginRequestBin.toBin().toList()
        }.toByteArray()
    }
}
