/*
 * Encodes a registration outcome as a one-byte payload and frames it as a message headed by type
 * id 4, written through DecodeUtils.shortToBin.
 */
package com.belvofen.pzoprotocol.auth

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

enum class RegistrationResponseBin: BincoInterface{
    SUCCESS,
    LOGIN_BAD_SYMBOLS,
    PASSWORD_BAD_SYMBOLS,
    SHORT_LOGIN,
    SHORT_PASSWORD,
    USER_ALREADY_REGISTERED,
    LOGIN_FORBIDDEN;

    companion object{
        val BINCO_ID = 4
    }
    override fun getBincoId(): Int = 4

    override fun toBin(): ByteArray {
        return mutableListOf<Byte>().apply {
            // Codes are mapped explicitly from 1 to 7, one above each ordinal. For example,
            // LOGIN_FORBIDDEN has ordinal 6 and writes 7. USER_ALREADY_REGISTERED shares byte 6
            // with the login reply's USER_ALREADY_AUTHORIZED, so only the header id tells them
            // apart.
            when(this@RegistrationResponseBin){
                SUCCESS -> add(1)
                LOGIN_BAD_SYMBOLS -> add(2)
                PASSWORD_BAD_SYMBOLS -> add(3)
                SHORT_LOGIN -> add(4)
                SHORT_PASSWORD -> add(5)
                USER_ALREADY_REGISTERED -> add(6)
                LOGIN_FORBIDDEN -> add(7)
                else -> throw Exception("Not found enum value")
            }

        }.toByteArray()
    }

    override fun toMessage(): ByteArray {
        return mutableListOf<Byte>().apply {
            // The literal 4 must match BINCO_ID and getBincoId.
            this += DecodeUtils.shortToBin(4).toList()
            this += this@RegistrationResponseBin.toBin().toList()
        }.toByteArray()
    }
}
