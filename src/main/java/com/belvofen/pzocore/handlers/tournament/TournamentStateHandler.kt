/*
 * Copies a tournament state response into the shared GameState and rebuilds the leaderboard from
 * its packed text. Fields are overwritten one by one. The leaderboard string is split into name
 * and score pairs, and malformed entries are dropped without error.
 */
package com.belvofen.pzocore.handlers.tournament

import com.belvofen.binco.BincoInterface
import com.belvofen.pzocore.game.GameState
import com.belvofen.pzocore.handlers.ResponseHandler
import com.belvofen.pzoprotocol.tournament.TournamentStateResponseBin

/**
 * Разбирает [TournamentStateResponseBin] в [GameState]. Лидерборд приезжает в виде
 * строки `"name|score;name|score;..."` — здесь же разворачиваем её обратно в список пар.
 */
class TournamentStateHandler(private val gameState: GameState) : ResponseHandler {
    override fun process(response: BincoInterface) {
        // Any other response type returns at once and leaves GameState untouched.
        val bin = response as? TournamentStateResponseBin ?: return
        gameState.tournamentActive = bin.active
        gameState.tournamentKind = bin.kind
        gameState.tournamentTargetCode = bin.targetCode
        gameState.tournamentTargetTitle = bin.targetTitle
        gameState.tournamentTargetCount = bin.targetCount
        gameState.tournamentMyScore = bin.myScore
        gameState.tournamentStartedAtMs = bin.startedAtMs
        gameState.tournamentLeaderboard = parseLeaderboard(bin.leaderboard)
    }

    private fun parseLeaderboard(raw: String): List<Pair<String, Int>> {
        if (raw.isBlank()) return emptyList()
        return raw.split(';').mapNotNull {
            val trimmed = it.trim()
            if (trimmed.isEmpty()) return@mapNotNull null
            // The last '|' splits the entry, so a name may contain '|' itself: "a|b|7" becomes
            // ("a|b", 7).
            val pipe = trimmed.lastIndexOf('|')
            // This drops entries with no '|' (-1), an empty name ("|5") or an empty score
            // ("bob|"). A score such as "x" or " 5" also fails toIntOrNull, because only the whole
            // entry is trimmed and not the parts around the pipe.
            if (pipe <= 0 || pipe == trimmed.length - 1) return@mapNotNull null
            val name = trimmed.substring(0, pipe)
            val score = trimmed.substring(pipe + 1).toIntOrNull() ?: return@mapNotNull null
            name to score
        }
    }
}
