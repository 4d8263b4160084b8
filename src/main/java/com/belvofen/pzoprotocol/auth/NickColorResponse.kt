/*
 * Exposes the fields of a nick color reply, including donatMoney and colorsPipe.
 */
package com.belvofen.pzoprotocol.auth

interface NickColorResponse {
    val ok: Boolean
    val message: String
    val donatMoney: Int
    val color: String
    val colorsPipe: String
}
