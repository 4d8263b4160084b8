/*
 * Declares the read-only fields of a tournament state response, matching the constructor fields of
 * TournamentStateResponseBin.
 */
package com.belvofen.pzoprotocol.tournament

interface TournamentStateResponse {

    val active: Boolean
    val kind: Int
    val targetCode: String
    val targetTitle: String
    val targetCount: Int
    val myScore: Int
    val leaderboard: String
    val startedAtMs: Long
}
