/*
 * Version mismatch details: the server's version and a download URL string.
 */
package com.belvofen.pzoprotocol

interface ConnectVersionMismatch {
    val serverVersion: Int
    val downloadUrl: String
}
