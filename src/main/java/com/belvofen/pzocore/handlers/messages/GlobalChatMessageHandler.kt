/*
 * Handles global chat messages. Lines from the sender named "SERVER" that carry a stash prefix
 * update the world stash tracker and may queue a stash toast. Every other message is added as a
 * chat line, including server messages without a stash prefix.
 */
package com.belvofen.pzocore.handlers.messages

import com.belvofen.binco.BincoInterface
import com.belvofen.pzocore.game.GameState
import com.belvofen.pzocore.handlers.ResponseHandler
import com.belvofen.pzoprotocol.chat.GlobalChatMessageResponseBin

class GlobalChatMessageHandler(val gameState: GameState) : ResponseHandler {
    companion object {
        private const val KIND_STASH = 4
        private const val STASH_SPAWN_PREFIX = "@@STASH_SPAWN|"
        private const val STASH_FOUND_PREFIX = "@@STASH_FOUND|"
        private const val STASH_EXPIRED_PREFIX = "@@STASH_EXPIRED|"
        private const val STASH_CLEAR_PREFIX = "@@STASH_CLEAR|"
    }

    override fun process(response: BincoInterface) {
        val resp = response as? GlobalChatMessageResponseBin ?: return
        val name = resp.name
        val message = resp.message
        // Only the exact name "SERVER" enables stash commands. A player sending the same prefix
        // just posts a chat line.
        val isServer = name == "SERVER"
        if (isServer && message.startsWith(STASH_SPAWN_PREFIX)) {
            // The payload is split into at most four fields: hint, level, expiry and a rest field
            // that is unused here. For example, "cave|2|90000" gives hint "cave", level 2 and
            // expireAtMs 90000. A blank hint or a level of 0 or less ignores the spawn.
            val payload = message.removePrefix(STASH_SPAWN_PREFIX).split("|", limit = 4)
            val hint = payload.getOrNull(0)?.trim().orEmpty()
            val level = payload.getOrNull(1)?.toIntOrNull() ?: 0
            val expireAtMs = payload.getOrNull(2)?.toLongOrNull()
            if (hint.isNotBlank() && level > 0) {
                // This check runs before showWorldStashTracker overwrites the stored hint and
                // expiry. A repeat of the same hunt then refreshes the tracker without a second
                // toast. A missing or zero expiry never counts as the same hunt, so the toast is
                // shown.
                val sameHuntActive =
                    gameState.activeWorldStashText == hint &&
                        expireAtMs != null && expireAtMs > 0L &&
                        gameState.activeWorldStashExpireAtMs == expireAtMs
                gameState.showWorldStashTracker(hint, level, expireAtMs)
                if (!sameHuntActive) {
                    gameState.hudPopups.add(
                        GameState.HudPopup.WorldToast(
                            kind = KIND_STASH,
                            line1 = "Тайник появился",
                            line2 = hint,
                            iconCode = 20
                        )
                    )
                }
            }
            return
        }
        if (isServer && message.startsWith(STASH_FOUND_PREFIX)) {
            val who = message.removePrefix(STASH_FOUND_PREFIX).trim()
            // The tracker is cleared even when no name is given. The toast needs a non-blank name.
            gameState.clearWorldStashTracker()
            if (who.isNotBlank()) {
                gameState.hudPopups.add(
                    GameState.HudPopup.WorldToast(
                        kind = KIND_STASH,
                        line1 = "Тайник найден",
                        line2 = who,
                        iconCode = 20
                    )
                )
            }
            return
        }
        if (isServer && message.startsWith(STASH_EXPIRED_PREFIX)) {
            val who = message.removePrefix(STASH_EXPIRED_PREFIX).trim()
            gameState.clearWorldStashTracker()
            if (who.isNotBlank()) {
                gameState.hudPopups.add(
                    GameState.HudPopup.WorldToast(
                        kind = KIND_STASH,
                        line1 = "Тайник исчез",
                        line2 = who,
                        iconCode = 20
                    )
                )
            }
            return
        }
        // This clears the tracker silently, with no toast.
        if (isServer && message.startsWith(STASH_CLEAR_PREFIX)) {
            gameState.clearWorldStashTracker()
            return
        }
        gameState.addGlobalChatLine(name, message)
    }
}
