/*
 * Declares a message that carries only a map identifier string.
 */
package com.belvofen.pzoprotocol.states

interface SwitchMapResponse {
    val idMap: String
}
