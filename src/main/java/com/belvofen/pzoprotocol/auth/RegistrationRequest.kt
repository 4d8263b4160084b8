/*
 * Exposes the login and password fields that a registration request carries.
 */
package com.belvofen.pzoprotocol.auth

interface RegistrationRequest {
    val login: String
    val password: String
}
