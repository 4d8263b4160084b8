package com.belvofen.pzoprotocol.auth

/**
 * Only a text message.
 */
interface TwinIpWarningResponse {
    val message: String
}
