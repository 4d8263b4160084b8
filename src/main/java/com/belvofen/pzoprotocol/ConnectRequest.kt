/*
 * Connection handshake request that carries only a version number.
 */
package com.belvofen.pzoprotocol

interface ConnectRequest {
    val version: Int
}
