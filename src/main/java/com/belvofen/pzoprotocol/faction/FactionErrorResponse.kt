/*
 * Exposes one read-only String property, message, and nothing else.
 */
package com.belvofen.pzoprotocol.faction

interface FactionErrorResponse {
    val message : String
}
