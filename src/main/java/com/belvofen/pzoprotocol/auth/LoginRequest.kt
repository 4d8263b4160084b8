package com.belvofen.pzoprotocol.auth

/**
 * Plain login contract; the wire form is built by LoginRequestBin, which writes login before
 * password.
 */
interface LoginRequest {
    val login: String
    val password: String
}
