package com.belvofen.pzoprotocol.auth

/**
 * Only a text message; no Bin class or id appears for it here.
 */
interface TwinIpWarningResponse {
    val message: String
}
