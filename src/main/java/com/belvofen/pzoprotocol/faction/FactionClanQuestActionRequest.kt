/*
 * Declares a request that carries one integer named action.
 */
package com.belvofen.pzoprotocol.faction

interface FactionClanQuestActionRequest {
    val action: Int
}
