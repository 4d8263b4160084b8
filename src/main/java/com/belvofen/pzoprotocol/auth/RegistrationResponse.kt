/*
 * Lists the seven outcomes a registration attempt can have.
 */
package com.belvofen.pzoprotocol.auth

enum class RegistrationResponse {
    SUCCESS,
    LOGIN_BAD_SYMBOLS,
    PASSWORD_BAD_SYMBOLS,
    SHORT_LOGIN,
    SHORT_PASSWORD,
    USER_ALREADY_REGISTERED,
    LOGIN_FORBIDDEN
}
