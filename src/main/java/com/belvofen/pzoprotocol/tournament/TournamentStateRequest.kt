/*
 * Declares the shape of a tournament state request, which carries a single integer field.
 */
package com.belvofen.pzoprotocol.tournament

interface TournamentStateRequest {
    val stub: Int
}
