/*
 * Declares a request that carries a single integer named targetFactionId.
 */
package com.belvofen.pzoprotocol.faction

interface FactionDeclareWarRequest {
    val targetFactionId: Int
}
