/*
 * Exposes one read-only value: the target faction id, an Int.
 */
package com.belvofen.pzoprotocol.faction

interface FactionEndWarRequest {
    val targetFactionId : Int
}
