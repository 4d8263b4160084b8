/*
 * Picks the quest marker for an NPC by walking its dialog JSON breadth-first from "root" and
 * following goto links. Only answers whose filter passes for the hero are followed. Reaching a
 * startQuest answer marks the quest available, and reaching an endQuest answer marks it
 * completable. Filters are &&-joined conditions checked against the hero's quests, one-time
 * completions, item counts, level and faction ownership.
 */
package com.belvofen.pzocore.quests

import com.belvofen.pzocore.entities.Hero
import com.belvofen.pzocore.game.FortSitesClient
import com.belvofen.pzocore.game.GameState
import com.belvofen.pzocore.mapobjects.units.Npc
import com.belvofen.pzocore.repos.ResourcesRepo
import com.belvofen.pzoprotocol.quests.QuestRepeatability
import com.belvofen.pzoresources.items.Impl
import org.json.JSONObject

/**
 * Определяет, есть ли у выбранного NPC доступный или выполнимый квест.
 */
object NpcQuestMarkerResolver {

    /**
     * Any exception during the walk gives NONE, so a broken dialog hides the marker instead of
     * propagating. This covers malformed JSON, a non-integer quest id, and digit strings too large
     * for toInt.
     */
    fun markerFor(npc: Npc, hero: Hero?, gameState: GameState): NpcQuestMarkerKind {
        if (hero == null) return NpcQuestMarkerKind.NONE
        return try {
            markerForInternal(npc, hero, gameState)
        } catch (_: Exception) {
            NpcQuestMarkerKind.NONE
        }
    }

    private fun markerForInternal(npc: Npc, hero: Hero, gameState: GameState): NpcQuestMarkerKind {
        // NPC types without data or without dialogs show no marker.
        val npcData = ResourcesRepo.npcData[npc.npcType] ?: return NpcQuestMarkerKind.NONE
        val dialogs = npcData.dialogs ?: return NpcQuestMarkerKind.NONE
        val visited = HashSet<String>()
        val queue = ArrayDeque<String>()
        queue.add("root")
        var sawAvailable = false
        var sawCompletable = false
        while (queue.isNotEmpty()) {
            val dialogKey = queue.removeFirst()
            // The visited set stops cycles: with a→b→a, each dialog is expanded once.
            if (!visited.add(dialogKey)) continue
            val dialog = dialogs.optJSONObject(dialogKey) ?: continue
            val answers = dialog.optJSONArray("answers") ?: continue
            for (i in 0 until answers.length()) {
                val answerJson = answers.getJSONObject(i)
                val action = resolveAction(answerJson, dialogKey, dialogs)
                val filter = resolveFilter(answerJson)
                // A failing answer is skipped entirely, including its goto, so dialogs reachable
                // only through hidden answers are never searched.
                if (!passesFilter(filter, hero, gameState, npc)) continue
                when {
                    // Only the action's prefix matters; the quest id inside is not checked.
                    action.startsWith("startQuest(") -> sawAvailable = true
                    action.startsWith("endQuest(") -> sawCompletable = true
                }
                // The anchors require the whole action to be a single goto. The target is the text
                // between "goto(" and the final ")", and it is queued only if that key exists in
                // dialogs.
                val gotoMatch = Regex("^goto\\((.*)\\)$").find(action)
                val nextDialog = gotoMatch?.groupValues?.getOrNull(1)
                if (nextDialog != null && dialogs.has(nextDialog)) {
                    queue.add(nextDialog)
                }
            }
        }
        // Completable wins when both kinds are seen anywhere in the reachable tree.
        return when {
            sawCompletable -> NpcQuestMarkerKind.COMPLETABLE
            sawAvailable -> NpcQuestMarkerKind.AVAILABLE
            else -> NpcQuestMarkerKind.NONE
        }
    }

    /**
     * Precedence is action, then goto, startQuest and endQuest, so an answer with both action and
     * goto uses only action. For example, {"startQuest":4} becomes "startQuest(4)".
     */
    private fun resolveAction(answerJson: JSONObject, dialogName: String, dialogs: JSONObject): String {
        return when {
            answerJson.has("action") -> answerJson.optString("action")
            answerJson.has("goto") -> "goto(${answerJson.getString("goto")})"
            answerJson.has("startQuest") -> "startQuest(${answerJson.getInt("startQuest")})"
            answerJson.has("endQuest") -> "endQuest(${answerJson.getInt("endQuest")})"
            // Every root answer without any of these fields links to the quests dialog, provided
            // one exists.
            dialogName == "root" && dialogs.has("quests") -> "goto(quests)"
            else -> ""
        }
    }

    /**
     * Only one field is used, with filter first, then with, then without. For example,
     * "with":[3,5] becomes "withQuest(3)&&withQuest(5)". An empty array yields "", which passes.
     */
    private fun resolveFilter(answerJson: JSONObject): String? {
        return when {
            answerJson.has("filter") -> answerJson.optString("filter")
            answerJson.has("with") -> {
                val arr = answerJson.getJSONArray("with")
                val expressions = StringBuilder()
                for (i in 0 until arr.length()) {
                    if (expressions.isNotEmpty()) expressions.append("&&")
                    expressions.append("withQuest(").append(arr.getInt(i)).append(")")
                }
                expressions.toString()
            }
            answerJson.has("without") -> {
                val arr = answerJson.getJSONArray("without")
                val expressions = StringBuilder()
                for (i in 0 until arr.length()) {
                    if (expressions.isNotEmpty()) expressions.append("&&")
                    expressions.append("withoutQuest(").append(arr.getInt(i)).append(")")
                }
                expressions.toString()
            }
            else -> null
        }
    }

    private fun passesFilter(filter: String?, hero: Hero, gameState: GameState, npc: Npc): Boolean {
        if (filter.isNullOrBlank()) return true
        val oneTimeDone = hero.oneTimeQuestsDone
        // All conditions must hold, and the first failure returns false. An expression matching
        // none of the patterns below is ignored and so passes, including forms with extra spaces
        // such as "withQuest( 3)".
        val expressions = filter.split("&&").map { it.trim() }.filter { it.isNotEmpty() }
        expressions.forEach {
            val withQuestRegex = Regex("^withQuest\\((\\d+)\\)$").find(it)
            if (withQuestRegex != null) {
                val questId = withQuestRegex.groupValues[1].toInt()
                if (!hero.quests.contains(questId)) return false
                return@forEach
            }
            val withoutQuestRegex = Regex("^withoutQuest\\((\\d+)\\)$").find(it)
            if (withoutQuestRegex != null) {
                val questId = withoutQuestRegex.groupValues[1].toInt()
                if (hero.quests.contains(questId)) return false
                // A quest done before still blocks the answer when QuestRepeatability reports it
                // as one-time. A repeatable quest done before passes as long as it is not in
                // hero.quests.
                if (oneTimeDone.contains(questId) && QuestRepeatability.isOneTimeQuest(questId)) return false
                return@forEach
            }
            val notDoneOnce = Regex("^notDoneOnce\\((\\d+)\\)$").find(it)
            if (notDoneOnce != null) {
                val questId = notDoneOnce.groupValues[1].toInt()
                // notDoneOnce and doneOnce read oneTimeDone directly, without asking about
                // repeatability.
                if (oneTimeDone.contains(questId)) return false
                return@forEach
            }
            val doneOnce = Regex("^doneOnce\\((\\d+)\\)$").find(it)
            if (doneOnce != null) {
                val questId = doneOnce.groupValues[1].toInt()
                if (!oneTimeDone.contains(questId)) return false
                return@forEach
            }
            // No spaces are allowed around the comma. The required count is compared with the
            // hero's total across bag, equip and worn slots.
            val itemAtLeast = Regex("^itemAtLeast\\(([a-zA-Z0-9_-]+),(\\d+)\\)$").find(it)
            if (itemAtLeast != null) {
                val itemType = itemAtLeast.groupValues[1]
                val minCount = itemAtLeast.groupValues[2].toInt()
                if (heroItemTotalCount(hero, itemType) < minCount) return false
                return@forEach
            }
            if (it == "swampFortOwner") {
                // The fort is looked up from the current map id and the NPC's own position.
                val fortId = FortSitesClient.fortIdForTrader(gameState.currentMapId, npc.x, npc.y)
                if (fortId == null) return false
                val ui = gameState.fortSiteUi[fortId] ?: return false
                val fid = gameState.playerFactionIdForSwampFortUi()
                // An owner id of 0 always fails, even if the player's faction id is also 0.
                if (ui.ownerFactionId == 0 || ui.ownerFactionId != fid) return false
                return@forEach
            }
            if (it == "factoryBaseOwner") {
                // Uses the same ownership rule and player faction lookup as swampFortOwner.
                val ui = gameState.factoryBaseUi ?: return false
                val fid = gameState.playerFactionIdForSwampFortUi()
                if (ui.ownerFactionId == 0 || ui.ownerFactionId != fid) return false
                return@forEach
            }
            if (it == "yusufMontanaDone") {
                if (!hero.yusufMontanaKillDone) return false
                return@forEach
            }
            if (it == "egerInspectDone") {
                // должны быть установлены все три бита маски
                if (hero.egerInspectMask != 7) return false
                return@forEach
            }
            val playerLevelAtLeast = Regex("^playerLevelAtLeast\\((\\d+)\\)$").find(it)
            if (playerLevelAtLeast != null) {
                val need = playerLevelAtLeast.groupValues[1].toInt()
                // Inclusive: at level 5, playerLevelAtLeast(5) passes.
                if (hero.level < need) return false
                return@forEach
            }
            val playerLevelBelow = Regex("^playerLevelBelow\\((\\d+)\\)$").find(it)
            if (playerLevelBelow != null) {
                val maxExclusive = playerLevelBelow.groupValues[1].toInt()
                // Exclusive: at level 10, playerLevelBelow(10) fails.
                if (hero.level >= maxExclusive) return false
                return@forEach
            }
            val bolotnik = Regex("^bolotnikHerbReady\\(([a-zA-Z0-9_-]+)\\)$").find(it)
            if (bolotnik != null) {
                val need = hero.bolotnikHerbNeed
                // The hero must have a positive need and hold at least that many of the named
                // item. For example, a need of 3 with 2 held fails.
                if (need <= 0) return false
                if (heroItemTotalCount(hero, bolotnik.groupValues[1]) < need) return false
                return@forEach
            }
        }
        return true
    }

    /**
     * Adds up stack counts from every bag item, every equip entry and the eight named worn slots,
     * so copies in different places are summed.
     */
    private fun heroItemTotalCount(hero: Hero, typeItem: String): Int {
        var n = 0
        val inv = hero.inventory
        for (i in 0 until inv.items.size) {
            n += countOf(typeItem, inv.items[i])
        }
        for (i in 0 until inv.equip.size) {
            n += countOf(typeItem, inv.equip[i])
        }
        n += countOf(typeItem, inv.gun)
        n += countOf(typeItem, inv.gloves)
        n += countOf(typeItem, inv.boots)
        n += countOf(typeItem, inv.armor)
        n += countOf(typeItem, inv.helmet)
        n += countOf(typeItem, inv.artifact1)
        n += countOf(typeItem, inv.artifact2)
        n += countOf(typeItem, inv.artifact3)
        n += countOf(typeItem, inv.artifact4)
        return n
    }

    private fun countOf(typeItem: String, impl: Impl?): Int {
        if (impl == null) return 0
        // Matches the template's typeItem by exact string and contributes the whole stack count;
        // null slots contribute 0.
        return if (impl.template.typeItem == typeItem) impl.count else 0
    }
}
