/*
 * Encodes a login outcome as a one-byte payload and frames it as a message headed by type id 2,
 * written through DecodeUtils.shortToBin.
 */
package com.belvofen.pzoprotocol.auth

import com.belvofen.binco.BincoInterface
import com.belvofen.binco.DecodeUtils

enum class LoginResponseBin: BincoInterface {
    SUCCESS,
    LOGIN_BAD_SYMBOLS,
    PASSWORD_BAD_SYMBOLS,
    SHORT_LOGIN,
    SHORT_PASSWORD,
    USER_ALREADY_AUTHORIZED,
    USER_NOT_FOUND;

    companion object{
        val BINCO_ID = 2
    }
    override fun getBincoId(): Int = 2
    override fun toBin(): ByteArray {
        return mutableListOf<Byte>().apply {
            // Wire codes are mapped explicitly from 1 to 7, one above each ordinal. For example,
            // SHORT_LOGIN has ordinal 3 but writes byte 4, so reordering the constants leaves the
            // bytes unchanged.
            when(this@LoginResponseBin){
                SUCCESS -> add(1)
                LOGIN_BAD_SYMBOLS -> add(2)
                PASSWORD_BAD_SYMBOLS -> add(3)
                SHORT_LOGIN -> add(4)
                SHORT_PASSWORD -> add(5)
                USER_ALREADY_AUTHORIZED -> add(6)
                USER_NOT_FOUND -> add(7)
                else -> throw Exception("Not found enum value")
            }
        }.toByteArray()
    }

    override fun toMessage(): ByteArray {
        val answer = mutableListOf<Byte>()
        // The header is placed before the one-byte payload, so a message is the shortToBin bytes
        // followed by exactly one code byte.
        answer += DecodeUtils.shortToBin(2).toList()
        answer += this.toBin().toList()
        return answer.toByteArray()
    }
}
