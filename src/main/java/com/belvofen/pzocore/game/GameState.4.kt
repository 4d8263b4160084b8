package com.belvofen.pzocore.game

import com.badlogic.gdx.graphics.Color
import com.belvofen.pzocore.AppListener
import com.belvofen.pzoprotocol.GetPlayerInfoResponseBin
import java.util.ArrayDeque
import java.util.concurrent.ConcurrentLinkedQueue

class GameState : AppListener {
    enum class ChatChannel {
        GLOBAL,
        LOCAL,
        FACTION,
        SQUAD,
    }

    var squadLeaderId: Int = -1
    val squadMemberIds = mutableSetOf<Int>()
    var squadInvitePending = false
    var squadInviteFromName: String = ""
    var squadInviteFromPlayerId: Int = -1
    var factionInvitePending = false
    var factionInviteFromName: String = ""
    var factionInviteFromPlayerId: Int = -1
    var factionInviteFactionId: Int = 0
    var factionInviteFactionName: String = ""

    @Volatile
    var boundItemIds: Set<Int> = emptySet()

    var mglaDrops: Int = 0

    var mglaMax: Int = 75

    var mglaResetAtMs: Long = 0L

    fun resetSquadAndInviteState() {
        squadLeaderId = -1
        squadMemberIds.clear()
        squadInvitePending = false
        squadInviteFromName = ""
        squadInviteFromPlayerId = -1
        factionInvitePending = false
        factionInviteFromName = ""
        factionInviteFromPlayerId = -1
        factionInviteFactionId = 0
        factionInviteFactionName = ""
    }

    var factionListUi: FactionListSnapshot? = null
    var localChatUiDirty = false

    val messagesPool = ConcurrentLinkedQueue<MapObjectMessage>()
    val bulletsPool = ConcurrentLinkedQueue<Bullet>()
    val casingsPool = ConcurrentLinkedQueue<Casing>()
    val hitSparksPool = ConcurrentLinkedQueue<HitSpark>()
    val bloodDropsPool = ConcurrentLinkedQueue<BloodDrop>()

    class MapObjectMessage(val mapObjId: Int, val text: String, val ttlMs: Long? = null) {
    }

    class Bullet(val sx: Float, val sy: Float, val ex: Float, val ey: Float, val gunType: String = "pistol") {
    }

    class HitSpark(
        val x: Float,
        val y: Float,
        val ttl: Float,
        val size: Float,
        val color: Color,
    ) {
    }

    private val localChatLines: ArrayDeque<ChatLine> = ArrayDeque()
    private val squadChatLines: ArrayDeque<ChatLine> = ArrayDeque()
    var squadChatUiDirty = false
    private val factionChatLines: ArrayDeque<FactionChatLine> = ArrayDeque()
    fun resetFactionClanQuestClientCache() {
        factionClanQuestNextRotateAtMs = 0L
        factionClanQuestOfferedKind = 0
        factionClanQuestOfferedTarget = 0
        factionClanQuestActiveKind = 0
        factionClanQuestActiveTarget = 0
        factionClanQuestProgress = 0
        factionClanQuestFortsOwned = 0
        factionClanQuestPatchLocked = 0
    }

    var factionMyDialogNeedsRefresh = false
    var factionWarPollLastMs: Long = 0L
    var factionClanQuestPatchLocked: Int = 0

    private var factionClanQuestNextRotateAtMs: Long = 0L

    fun clearFactionChat() {
        factionChatLines.clear()
        factionChatUiDirty = true
    }
    fun factionChatSnapshot(): List<FactionChatLine> = factionChatLines.toList()
    fun addFactionChatLine(senderName: String, text: String, sentAtMs: Long) {
        factionChatLines.addLast(
            FactionChatLine(
                senderName = senderName.trim(),
                text = text,
                sentAtMs = sentAtMs,
            ),
        )
        while (factionChatLines.size > 50) {
            factionChatLines.removeFirst()
        }
        factionChatUiDirty = true
        if (!chatChannelOpen(ChatChannel.FACTION)) factionChatUnread = true
    }

    fun applyFactionChatHistoryPacked(packed: String) {
        factionChatLines.clear()
        if (packed.isBlank()) {
            factionChatUiDirty = true
            return
        }
        packed.split(*charArrayOf()).forEach { entry ->
            if (entry.isBlank()) return@forEach
            val p = entry.split("", limit = 3)
            if (p.size < 3) return@forEach
            val ts = p[0].toLongOrNull() ?: return@forEach
            factionChatLines.addLast(
                FactionChatLine(
                    senderName = p[1],
                    text = p[2],
                    sentAtMs = ts,
                ),
            )
        }
        factionChatUiDirty = true
    }

    var factionClanQuestActiveKind: Int = 0
    var factionClanQuestActiveTarget: Int = 0
    var factionClanQuestProgress: Int = 0
    var factionClanQuestFortsOwned: Int = 0

    var factionClanQuestOfferedKind: Int = 0
    var factionClanQuestOfferedTarget: Int = 0
    var squadChatUnread = false

    @Volatile
    var hunterBuffEndLocalMs: Long = 0L
    private val globalChatLines: ArrayDeque<ChatLine> = ArrayDeque()
    var globalChatUiDirty = false
    var factionChatUiDirty = false

    var factionChatUnread = false
    var chatDialogVisible = false
    private fun chatChannelOpen(ch: ChatChannel): Boolean =
        chatDialogVisible && openChatChannel == ch

    var openChatChannel: ChatChannel? = null
    var globalChatUnread = false
    var localChatUnread = false

    fun hasAnyUnreadChat(): Boolean = globalChatUnread || localChatUnread || factionChatUnread || squadChatUnread

    fun clearChatUnread(ch: ChatChannel) {
        when (ch) {
            ChatChannel.GLOBAL -> globalChatUnread = false
            ChatChannel.LOCAL -> localChatUnread = false
            ChatChannel.FACTION -> factionChatUnread = false
            ChatChannel.SQUAD -> squadChatUnread = false
        }
    }

    fun globalChatSnapshot(): List<ChatLine> = globalChatLines.toList()
    fun localChatSnapshot(): List<ChatLine> = localChatLines.toList()
    fun squadChatSnapshot(): List<ChatLine> = squadChatLines.toList()
    fun addGlobalChatLine(senderName: String, text: String, sentAtMs: Long = System.currentTimeMillis()) {
        globalChatLines.addLast(ChatLine(senderName.trim(), text, sentAtMs))
        while (globalChatLines.size > 50) globalChatLines.removeFirst()
        globalChatUiDirty = true
        if (!chatChannelOpen(ChatChannel.GLOBAL)) globalChatUnread = true
    }

    fun addLocalChatLine(senderName: String, text: String, sentAtMs: Long = System.currentTimeMillis()) {
        localChatLines.addLast(ChatLine(senderName.trim(), text, sentAtMs))
        while (localChatLines.size > 50) localChatLines.removeFirst()
        localChatUiDirty = true
        if (!chatChannelOpen(ChatChannel.LOCAL)) localChatUnread = true
    }

    fun addSquadChatLine(senderName: String, text: String, sentAtMs: Long) {
        squadChatLines.addLast(ChatLine(senderName.trim(), text, sentAtMs))
        while (squadChatLines.size > 50) squadChatLines.removeFirst()
        squadChatUiDirty = true
        if (!chatChannelOpen(ChatChannel.SQUAD)) squadChatUnread = true
    }

    fun clearSquadChat() {
        squadChatLines.clear()
        squadChatUiDirty = true
    }

    // Each record is timestamp, sender and text; records without a valid timestamp are skipped.
    private fun applyPackedChatHistory(packed: String, into: ArrayDeque<ChatLine>) {
        into.clear()
        if (packed.isBlank()) return
        packed.split(*charArrayOf()).forEach { entry ->
            if (entry.isBlank()) return@forEach
            val p = entry.split("", limit = 3)
            if (p.size < 3) return@forEach
            val ts = p[0].toLongOrNull() ?: return@forEach
            into.addLast(ChatLine(p[1], p[2], ts))
        }
    }

    fun applyGlobalChatHistoryPacked(packed: String) {
        applyPackedChatHistory(packed, globalChatLines)
        globalChatUiDirty = true
    }

    fun applySquadChatHistoryPacked(packed: String) {
        applyPackedChatHistory(packed, squadChatLines)
        squadChatUiDirty = true
    }

    // War flags are kept per unordered pair of faction ids.
    fun areFactionsAtWar(factionA: Int, factionB: Int): Boolean {
        if (factionA <= 0 || factionB <= 0 || factionA == factionB) return false
        val list = factionListUi ?: return false
        return when (minOf(factionA, factionB) to maxOf(factionA, factionB)) {
            1 to 2 -> list.war12 == 1
            1 to 3 -> list.war13 == 1
            1 to 4 -> list.war14 == 1
            2 to 3 -> list.war23 == 1
            2 to 4 -> list.war24 == 1
            3 to 4 -> list.war34 == 1
            1 to 5 -> list.war15 == 1
            2 to 5 -> list.war25 == 1
            3 to 5 -> list.war35 == 1
            4 to 5 -> list.war45 == 1
            else -> false
        }
    }

    var blessingOfferRoundId: Int = 0

    var viewedPlayerInfo: GetPlayerInfoResponseBin? = null
    var viewedPlayerId: Int = 0

    private val bloodSplatterLock = Any()
    private val bloodSplatterOtherVictims = ArrayList<Int>()

    fun clearBloodSplatterVictimFilter() {
        synchronized(bloodSplatterLock) {
            bloodSplatterOtherVictims.clear()
        }
    }

    @Volatile
    var arenaMatchActive = false

    @Volatile
    var arenaSecRemaining: Float = 0f

    @Volatile
    var arenaSecSyncedAtMs: Long = 0L
}
