/*
 * Contract for a request that carries a single string token.
 */
package com.belvofen.pzoprotocol

interface UdpBindRequest {
    val token: String
}
