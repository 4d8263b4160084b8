/*
 * Contract for a request to create a clan under a given name.
 */
package com.belvofen.pzoprotocol.clans

interface CreateNewClanRequest {
    val clanName: String
}
