/*
 * Exposes the result fields of a rename reply, including donatMoney.
 */
package com.belvofen.pzoprotocol.auth

interface RenameResponse {
    val ok: Boolean
    val message: String
    val donatMoney: Int
    val newName: String
}
