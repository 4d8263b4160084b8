/*
 * Contract for a response that carries a single string token.
 */
package com.belvofen.pzoprotocol

interface UdpSessionTokenResponse {
    val token: String
}
