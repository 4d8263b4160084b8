/*
 * Interprets nearby-chat text as a set of "@@NAME|" control messages that update GameState fields,
 * queue HUD popups or add map-object speech. The prefixes are tested in order, and the first match
 * handles the text and returns. Text with no known prefix goes to the global chat list in the HUD.
 * Malformed payloads are dropped, or leave the existing state as it was.
 */
package com.belvofen.pzocore.handlers.messages

import com.belvofen.binco.BincoInterface
import com.belvofen.pzocore.game.GameState
import com.belvofen.pzocore.handlers.ResponseHandler
import com.belvofen.pzocore.mapobjects.units.Player
import com.belvofen.pzoprotocol.chat.BesideChatMessageResponseBin

class BesideChatMessageHandler(val gameState: GameState) : ResponseHandler {
    override fun process(response: BincoInterface) {
        val resp = response as? BesideChatMessageResponseBin ?: return
        val text = resp.text

        // The format is "@@EXP|exp|gold". For example, "@@EXP|120|35" splits into three parts and
        // queues Exp(120, 35). Extra fields are ignored, and a non-numeric field drops the popup.
        if (text.startsWith("@@EXP|")) {
            val parts = text.split("|")
            if (parts.size >= 3) {
                val exp = parts[1].toIntOrNull()
                val gold = parts[2].toIntOrNull()
                if (exp != null && gold != null) {
                    gameState.hudPopups.add(
                        GameState.HudPopup.Exp(exp, gold)
                    )
                }
            }
            return
        }

        if (text.startsWith("@@BOUND|")) {
            val raw = text.removePrefix("@@BOUND|")
            // The payload is a comma list. For example, "3, 7,x,9" gives {3, 7, 9}. The whole set
            // is replaced, so an empty payload clears it.
            val ids = raw
                .split(",")
                .mapNotNull { it.trim().toIntOrNull() }
                .toSet()
            gameState.boundItemIds = ids
            return
        }
        if (text.startsWith("@@HUNTER|")) {
            val payload = text.removePrefix("@@HUNTER|")
            val durationMs = payload.toLongOrNull() ?: 0L
            // The server sends a duration, which is turned into an absolute local wall-clock end
            // time. For example, "@@HUNTER|60000" ends at now + 60000 ms. A zero, negative or
            // unparsable value stores 0.
            gameState.hunterBuffEndLocalMs = if (durationMs > 0L) System.currentTimeMillis() + durationMs else 0L
            return
        }
        if (text.startsWith("@@MGLA|")) {
            val payload = text.removePrefix("@@MGLA|")
            val parts = payload.split("|")
            if (parts.size >= 3) {
                // Each field falls back to its current value when it cannot be parsed. The two
                // counts are clamped to at least 0, but the reset timestamp is not clamped. With
                // fewer than three fields, nothing changes.
                gameState.mglaDrops = parts[0].toIntOrNull()?.coerceAtLeast(0) ?: gameState.mglaDrops
                gameState.mglaMax = parts[1].toIntOrNull()?.coerceAtLeast(0) ?: gameState.mglaMax
                gameState.mglaResetAtMs = parts[2].toLongOrNull() ?: gameState.mglaResetAtMs
            }
            return
        }
        if (text.startsWith("@@REPA|")) {
            val payload = text.removePrefix("@@REPA|")
            val parts = payload.split("|")
            if (parts.size >= 2) {
                // Because the payload is split on '|', the message cannot contain '|' itself. A
                // popup is queued only when the coin count is positive.
                val message = parts[0]
                val coins = parts[1].toIntOrNull()
                if (coins != null && coins > 0) {
                    gameState.hudPopups.add(
                        GameState.HudPopup.Repa(message, coins)
                    )
                }
            }
            return
        }
        if (text.startsWith("@@BAR_BOUNTY_NEW|")) {
            val rewardText = text.removePrefix("@@BAR_BOUNTY_NEW|")
            gameState.hudPopups.add(
                GameState.HudPopup.BarBountyQuest(rewardText)
            )
            return
        }
        // The mutant-wave text reuses the bar-bounty popup type, with the whole payload as its
        // text.
        if (text.startsWith("@@MUTANT_WAVE_QUEST|")) {
            val payload = text.removePrefix("@@MUTANT_WAVE_QUEST|")
            gameState.hudPopups.add(
                GameState.HudPopup.BarBountyQuest(payload)
            )
            return
        }
        if (text.startsWith("@@QUEST_TRACK|")) {
            // A non-numeric id is ignored, and the previously tracked quest stays.
            val questId = text.removePrefix("@@QUEST_TRACK|").toIntOrNull()
            if (questId != null) {
                gameState.hudTrackedQuestId = questId
            }
            return
        }
        if (text.startsWith("@@ACH|")) {
            val label = text.removePrefix("@@ACH|")
            if (label.isNotBlank()) {
                gameState.hudPopups.add(
                    GameState.HudPopup.Achievement(label)
                )
            }
            return
        }
        if (text.startsWith("@@HW|")) {
            // Only "1", after trimming, means open. Any other payload means closed.
            val isOpen = text.removePrefix("@@HW|").trim() == "1"
            val changed = gameState.halloweenOpen != isOpen
            gameState.halloweenOpen = isOpen
            // The listener is one-shot. It is cleared before it is invoked, so it fires once, and
            // a listener it registers during the call is kept. It fires even when the state did
            // not change, whereas onHalloweenStateChanged fires only on a real change.
            val listener = gameState.halloweenStateListener
            gameState.halloweenStateListener = null
            listener?.invoke(isOpen)
            if (changed) {
                gameState.onHalloweenStateChanged?.invoke()
            }
            return
        }
        if (text.startsWith("@@INFO|")) {
            val info = text.removePrefix("@@INFO|")
            if (info.isNotBlank()) {
                gameState.hudPopups.add(
                    GameState.HudPopup.Info(info)
                )
            }
            return
        }
        if (text.startsWith("@@SHORT|")) {
            val short = text.removePrefix("@@SHORT|")
            // With no HUD, the short message is dropped.
            if (short.isNotBlank()) gameState.hud?.showMessage(short)
            return
        }
        if (text.startsWith("@@BLESSING_OFFER|")) {
            val rid = text.removePrefix("@@BLESSING_OFFER|").toIntOrNull()
            if (rid != null) gameState.blessingOfferRoundId = rid
            return
        }
        // This is an exact match on the whole text, not a prefix test.
        if (text == "Вы в безопасной зоне") {
            gameState.hud?.showMessage(text)
            return
        }

        // Map-object chat lines, routed by explicit protocol prefix.
        if (text.startsWith("@@TALK|")) {
            val body = text.removePrefix("@@TALK|").trim()
            // A body that is blank after trimming adds nothing to the pool.
            if (body.isEmpty()) return
            val senderId = resp.mapObjectId
            gameState.messagesPool.add(
                GameState.MapObjectMessage(senderId, body)
            )
            return
        }
        if (text.startsWith("@@CTALK|")) {
            val body = text.removePrefix("@@CTALK|").trim()
            if (body.isEmpty()) return
            val senderId = resp.mapObjectId
            gameState.messagesPool.add(
                GameState.MapObjectMessage(senderId, body, ttlMs = 2000L)
            )
            return
        }

        // Otherwise it is treated as global chat (no balloons).
        val senderId = resp.mapObjectId
        // Global chat needs a hero, a HUD and a sender that resolves to a Player. If any is
        // missing, the line is dropped. Lines from the local player are skipped.
        val hero = gameState.hero ?: return
        val hud = gameState.hud ?: return
        val sender = gameState.remoteObjectProcessor.getObject(senderId) as? Player ?: return
        if (sender.id == hero.playerId) return
        hud.addGlobalMessage(sender.name, text)
    }
}
