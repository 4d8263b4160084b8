package com.belvofen.pzocore.game

import com.belvofen.pzocore.AppListener
import com.belvofen.pzocore.entities.Exchange
import com.belvofen.pzocore.entities.Hero
import com.belvofen.pzocore.processors.ObjectDistanceProcessor
import com.belvofen.pzocore.ui.views.MapObjectTextureView
import com.belvofen.pzoresources.PzoMap
import com.belvofen.pzoresources.PzoObject

class GameState : AppListener {

    var staticObjects: HashMap<String, PzoObject> = HashMap()
    var currentMapId: String = ""

    var hero: Hero? = null

    private val objectDistanceProcessor = ObjectDistanceProcessor()

    /** Active exchange state (null = not trading). */
    var exchange: Exchange? = null

    var exchangeRequestPending: Boolean = false

    var exchangeRequestId: Int = 0

    var exchangeRequestPlayerName: String = ""

    var exchangeOpenPending: Boolean = false

    var exchangeUiDirty: Boolean = false

    var squadLeaderId: Int = 0

    val squadMemberIds: MutableSet<Int> = mutableSetOf()

    var squadInvitePending: Boolean = false

    var squadInviteFromName: String = ""

    var squadInviteFromPlayerId: Int = 0

    val fortSiteUi: MutableMap<Int, SwampFortUiState> = HashMap()

    // Last flag texture applied per fort site, so unchanged flags are not re-attached.
    private val lastFortFlagVariantBySite: MutableMap<Int, String> = HashMap()

    // Last flag texture applied per regular factory flag slot.
    private val lastFactoryRegularVariant: Array<String> = Array(3) { "" }

    var factoryBaseUi: FactoryBaseUiState? = null

    var factionListUi: FactionListSnapshot? = null

    // Colour codes for faction tags, indexed by faction id 1..5.
    private val factionTagColorCodes: Array<String?> = arrayOfNulls(6)

    var factionMyFactionId: Int = 0

    var factionMyIsLeader: Boolean = false

    var factionMyIsDeputy: Boolean = false

    var factionMyMembersCsv: String = ""

    var factionMyWarsCsv: String = ""

    var factionMyMemberCount: Int = 0

    var factionMyMaxMembers: Int = 0

    var factionMyMembersDetailLines: String = ""

    var factionMyLeaderName: String = ""

    var factionPeaceOfferFromFactionId: Int = 0

    var factionListPdaNeedsRefresh: Boolean = false

    var factionClanQuestPdaNeedsRefresh: Boolean = false

    var factionClanQuestNextRotateAtMs: Long = 0L

    var factionClanQuestOfferedKind: Int = 0

    var factionClanQuestOfferedTarget: Int = 0

    var factionClanQuestActiveKind: Int = 0

    var factionClanQuestActiveTarget: Int = 0

    var factionClanQuestProgress: Int = 0

    var factionClanQuestFortsOwned: Int = 0

    var factionClanQuestPatchLocked: Int = 0

    var fortZonePdaNeedsRefresh: Boolean = false

    /**
     * Fort site 1 is exposed on its own. Assigning null removes its entry.
     */
    var swampFortUi: SwampFortUiState?
        get() = fortSiteUi[1]
        set(v) {
            if (v == null) fortSiteUi.remove(1) else fortSiteUi[1] = v
        }

    /** Clears the cached flag variants so the next refresh reapplies the textures. */
    fun resetSwampFortFlagVisualCache() {
        lastFortFlagVariantBySite.clear()
        for (i in lastFactoryRegularVariant.indices) lastFactoryRegularVariant[i] = ""
    }

    /** PZO faction 1–5, or 0 if none. Uses [Hero.factionId] when > 0, else [factionMyFactionId]. */
    fun playerFactionIdForSwampFortUi(): Int = (
        (hero?.factionId ?: 0).let { if (it > 0) it else factionMyFactionId }
        ).coerceIn(0, 5)

    /**
     * During a capture, a slot shows its patch-lock faction, green for the player's own and red
     * otherwise. With no lock it falls back to white. Outside a capture the slot follows the base
     * owner. An idx outside 0..2 gets lock 0.
     */
    private fun factoryRegularFlagTextureName(idx: Int, ui: FactoryBaseUiState?, myFaction: Int): String {
        if (ui == null) return "obj_flag_white"
        val captureLocked = ui.captureActive != 0
        val owner = ui.ownerFactionId.coerceIn(0, 5)
        val patchLock = when (idx) {
            0 -> ui.regular1LockFaction
            1 -> ui.regular2LockFaction
            2 -> ui.regular3LockFaction
            else -> 0
        }.coerceIn(0, 5)
        // Faction 0 means unowned, so a player with no faction never sees green. Example: owner 3
        // with myFaction 0 gives red.
        if (!captureLocked) {
            return when {
                owner == 0 -> "obj_flag_white"
                owner == myFaction && myFaction in 1..5 -> "obj_flag_green"
                else -> "obj_flag_red"
            }
        }
        if (patchLock > 0) {
            return when {
                patchLock == myFaction && myFaction in 1..5 -> "obj_flag_green"
                else -> "obj_flag_red"
            }
        }
        return "obj_flag_white"
    }

    /**
     * Picks the flag texture name for a static map object from the current fort and factory
     * ownership; other objects keep their own name.
     */
    fun resolveSwampFortFlagObjectNameForMapObject(mo: PzoMap.MapObject): String {
        // Flag textures are swapped only on these three maps. Elsewhere every object keeps its own
        // name.
        if (currentMapId != "map" && currentMapId != "map-battle-3" && currentMapId != "map-svalka") {
            return mo.obj
        }
        if (!mo.obj.startsWith("obj_flag")) {
            return mo.obj
        }
        val myFaction = playerFactionIdForSwampFortUi()
        // Checked before the regular-slot lookup, so a position matching both always stays orange.
        if (currentMapId == "map-svalka" && FactorySitesClient.matchesOrangeFlag(mo.x, mo.y)) {
            return "obj_flag_orange"
        }
        if (currentMapId == "map-svalka") {
            val rIdx = FactorySitesClient.regularFlagIndexAt(mo.x, mo.y)
            if (rIdx != null) {
                return factoryRegularFlagTextureName(rIdx, factoryBaseUi, myFaction)
            }
        }
        for (site in FortSitesClient.sitesOnMap(currentMapId)) {
            if (!FortSitesClient.flagStaticObjectMatchesSite(mo.x, mo.y, site)) continue
            // A site with no UI state yet keeps the object's own flag name instead of defaulting
            // to white.
            val st = fortSiteUi[site.id] ?: return mo.obj
            val owner = st.ownerFactionId.coerceIn(0, 5)
            return when {
                owner == 0 -> "obj_flag_white"
                owner == myFaction && myFaction in 1..5 -> "obj_flag_green"
                else -> "obj_flag_red"
            }
        }
        return mo.obj
    }

    fun refreshSwampFortFlagVisual() {
        if (currentMapId != "map" && currentMapId != "map-battle-3" && currentMapId != "map-svalka") {
            return
        }
        val myFaction = playerFactionIdForSwampFortUi()
        var anySceneUpdate = false
        for (site in FortSitesClient.sitesOnMap(currentMapId)) {
            val st = fortSiteUi[site.id] ?: continue
            val owner = st.ownerFactionId.coerceIn(0, 5)
            val texName = when {
                owner == 0 -> "obj_flag_white"
                owner == myFaction && myFaction in 1..5 -> "obj_flag_green"
                else -> "obj_flag_red"
            }
            // A site whose texture is unchanged since the last apply is skipped. This cache only
            // stays correct while the scene objects keep the textures set here, which is why the
            // reset exists.
            if (texName == lastFortFlagVariantBySite[site.id]) continue
            // If the texture or the flag object cannot be found, the cache is not updated, so the
            // next refresh tries again.
            val tex = staticObjects[texName] ?: continue
            val flag = objectDistanceProcessor.findSwampFortFlagStaticObject(
                site.flagTextureAnchorX,
                site.flagTextureAnchorY,
                48f
            ) ?: continue
            flag.obj = tex
            flag.setViewsState("root", true)
            flag.views.values.forEach { view ->
                if (view is MapObjectTextureView) {
                    // A negative bias shifts the flag in depth sorting relative to other objects.
                    view.depthSortBias = -180f
                }
            }
            lastFortFlagVariantBySite[site.id] = texName
            anySceneUpdate = true
        }
        // The minimap is rebuilt once per refresh, and only when at least one flag actually
        // changed.
        if (anySceneUpdate) {
            rebuildMinimap()
        }
    }

    fun refreshFactoryBaseFlagVisual() {
        if (currentMapId != "map-svalka") return
        val myFaction = playerFactionIdForSwampFortUi()
        val ui = factoryBaseUi
        var anySceneUpdate = false
        for (idx in 0 until 3) {
            val texName = factoryRegularFlagTextureName(idx, ui, myFaction)
            // The cache starts as "" so each slot is applied on the first refresh. With
            // factoryBaseUi null, every slot resolves to white.
            if (texName == lastFactoryRegularVariant[idx]) continue
            val tex = staticObjects[texName] ?: continue
            val ax = FactorySitesClient.REGULAR_TEX_ANCHOR_X[idx]
            val ay = FactorySitesClient.REGULAR_TEX_ANCHOR_Y[idx]
            val flag = objectDistanceProcessor.findSwampFortFlagStaticObject(ax, ay, 48f) ?: continue
            flag.obj = tex
            flag.setViewsState("root", true)
            flag.views.values.forEach { view ->
                if (view is MapObjectTextureView) {
                    view.depthSortBias = -180f
                }
            }
            lastFactoryRegularVariant[idx] = texName
            anySceneUpdate = true
        }
        if (anySceneUpdate) {
            rebuildMinimap()
        }
    }

    fun refreshMay9EternalFireVisual() {
        if (currentMapId != "map") {
            return
        }
        val h = hero ?: return
        // Quest 504 in the hero's completed one-time quests selects the lit texture.
        val applied = h.oneTimeQuestsDone.contains(504)
        val mo = objectDistanceProcessor.findMay9EternalFireDecor() ?: return
        val texName = if (applied) "obj_win_fire" else "obj_win_fire_idle"
        // Returns early when the texture is already applied, which avoids a needless minimap
        // rebuild.
        if (mo.obj?.name == texName) {
            return
        }
        val tex = staticObjects[texName] ?: return
        mo.obj = tex
        mo.setViewsState("root", true)
        rebuildMinimap()
    }

    fun applyFactionTagColorsPipe(pipe: String) {
        // Pipe-separated entries map in order to factions 1..5. A missing or blank entry clears
        // that faction's colour. Example: "a||c" gives 1=a, 2=null, 3=c, 4=null, 5=null.
        val parts = pipe.split("|")
        for (fi in 1..5) {
            factionTagColorCodes[fi] = parts.getOrNull(fi - 1)?.trim()?.takeIf { it.isNotEmpty() }
        }
    }

    fun factionTagColorCode(factionId: Int): String? =
        if (factionId in 1..5) factionTagColorCodes[factionId] else null

// ─────────────────────────────────────────────────────────────────────────────
// Sync entries with retry count
// ─────────────────────────────────────────────────────────────────────────────

        class Sync(
        val id: Int,
        val nonce: Int,
        val fields: HashMap<Int, Any>,
        var retries: Int = 0
    )

        /**
         * A sync is critical if it carries any of fields 2, 3, 4 or 9, or if field 1 holds one of
         * the listed action names. A string compare against field 1 is false when that field is
         * absent or holds a non-string.
         */
        private fun isCriticalSync(sync: Sync): Boolean =
        sync.fields.containsKey(2) ||
        sync.fields.containsKey(3) ||
        sync.fields.containsKey(4) ||
        sync.fields.containsKey(9) ||
        sync.fields[1] in
        listOf(
            "Dead", "Shoot",
            "Attack", "Reloading",
        )

}
