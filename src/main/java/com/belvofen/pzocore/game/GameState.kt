/*
 * Holds the client's session-wide game state and registers itself as the AppListener on
 * appContext, owning the Connection, the response router, the screen manager and much of the data
 * the HUD and screens read. Server responses go from the connection into HandlersRouter, which
 * updates fields here. Helpers such as applyHeroData, the chat and mailbox appliers and the
 * fort-flag refreshers turn that data into models, dirty flags and texture swaps for the UI to
 * pick up. Map loading goes map first, then tile textures, which also rebuild the minimap frame
 * buffer, with object catalogues loaded through calls queued on appContext.contextCalls. Several
 * values are @Volatile or kept in concurrent queues, and the blood-splatter filter has its own
 * lock.
 */
package com.belvofen.pzocore.game

import com.badlogic.gdx.Application
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.GL20
import com.badlogic.gdx.graphics.OrthographicCamera
import com.badlogic.gdx.graphics.Pixmap
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.SpriteBatch
import com.badlogic.gdx.graphics.g2d.TextureRegion
import com.badlogic.gdx.graphics.glutils.FrameBuffer
import com.badlogic.gdx.math.Matrix4
import com.badlogic.gdx.math.Vector3
import com.badlogic.gdx.scenes.scene2d.ui.Skin
import com.badlogic.gdx.utils.Array
import com.badlogic.gdx.utils.BufferUtils
import com.belvofen.pzocore.AppContext
import com.belvofen.pzocore.AppListener
import com.belvofen.pzocore.connection.Connection
import com.belvofen.pzocore.entities.Exchange
import com.belvofen.pzocore.entities.Hero
import com.belvofen.pzocore.entities.MapObject
import com.belvofen.pzocore.handlers.HandlersRouter
import com.belvofen.pzocore.importers.ResourceLoader
import com.belvofen.pzocore.importers.TileMediaData
import com.belvofen.pzocore.localization.ClientLocale
import com.belvofen.pzocore.map.Map
import com.belvofen.pzocore.map.PlayerVisionFog
import com.belvofen.pzocore.mapobjects.StaticMapObject
import com.belvofen.pzocore.mapobjects.units.Npc
import com.belvofen.pzocore.mapobjects.units.Player
import com.belvofen.pzocore.processors.ObjectDistanceProcessor
import com.belvofen.pzocore.processors.RemoteObjectProcessor
import com.belvofen.pzocore.repos.ItemsRepo
import com.belvofen.pzocore.repos.ResourcesRepo
import com.belvofen.pzocore.repos.SkillsRepo
import com.belvofen.pzocore.screens.CombatScreenFeedback
import com.belvofen.pzocore.screens.RecoilCameraShake
import com.belvofen.pzocore.screens.ScreenManager
import com.belvofen.pzocore.security.AssetIntegrityVerifier
import com.belvofen.pzocore.ui.dialogs.gear.GearExchangeProgress
import com.belvofen.pzocore.ui.hud.Hud
import com.belvofen.pzocore.ui.views.MapObjectTextureView
import com.belvofen.pzocore.utils.FontSerializer
import com.belvofen.pzocore.utils.PendingCrashReport
import com.belvofen.pzocore.utils.toModel
import com.belvofen.pzoprotocol.CrashReportRequestBin
import com.belvofen.pzoprotocol.GetHeroDataRequestBin
import com.belvofen.pzoprotocol.GetHeroDataResponseBin
import com.belvofen.pzoprotocol.GetPlayerInfoResponseBin
import com.belvofen.pzoprotocol.faction.FactionClanQuestStateRequestBin
import com.belvofen.pzoprotocol.faction.FactionListRequestBin
import com.belvofen.pzoprotocol.faction.FactionMyDetailsRequestBin
import com.belvofen.pzoprotocol.items.InjectorCraftResponseBin
import com.belvofen.pzoprotocol.items.JunkDismantleResponseBin
import com.belvofen.pzoprotocol.postal.GetMailboxResponseBin
import com.belvofen.pzoprotocol.rewards.PickAmmoRewardResponseBin
import com.belvofen.pzoresources.PzoMap
import com.belvofen.pzoresources.PzoObject
import com.belvofen.pzoresources.items.Impl
import com.belvofen.pzoresources.items.InventoryCapacity
import java.util.ArrayDeque
import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.ConcurrentLinkedQueue
import kotlin.math.min
import kotlin.random.Random

/**
 * Construction sets appContext.listener to this instance in init, so creating another GameState
 * replaces this one as the listener.
 */
class GameState(override val appContext: AppContext) : AppListener {
    class MapObjectMessage(val mapObjId: Int, val text: String, val ttlMs: Long? = null)
    /** Событие пули: начало и конец трассы и тип оружия. */
    class Bullet(val sx: Float, val sy: Float, val ex: Float, val ey: Float, val gunType: String = "pistol")
    class Casing(
        val x: Float,
        val y: Float,
        val vx: Float,
        val vy: Float,
        val rotSpeed: Float,
        val size: Float,
        val ttl: Float,
        val color: Color
    )
    class HitSpark(
        val x: Float,
        val y: Float,
        val ttl: Float,
        val size: Float,
        val color: Color
    )
    /**
     * A pending object update whose fields map integer keys to values; offerSync and
     * isCriticalSync use keys 2, 3, 4 and 9 and the value under key 1 to decide whether the record
     * may be dropped when the queue is full, and retries starts at 0.
     */
    class Sync(val id: Int, val nonce: Int, val fields: HashMap<Int, Any>, var retries: Int = 0)

    companion object {
        /**
         * Limit checked by offerSync: once the queue reaches it, only critical records are added,
         * and those critical adds can push the size past it.
         */
        const val MAX_SYNC_QUEUE_SIZE = 12000
        /**
         * Alpha that mapObjectSpriteAlpha returns for an Npc outside the vision cone while LOS
         * mode is on.
         */
        const val NPC_OUTSIDE_VISION_CONE_ALPHA = 0.58f
        /**
         * Number of distinct non-player victims shouldSpawnBloodSplatter tracks; a new victim
         * beyond these gets no splatter until clearBloodSplatterVictimFilter empties the list,
         * which loadMap does.
         */
        const val BLOOD_SPLATTER_OTHER_VICTIM_CAP = 2
        /** Separators of the packed chat history: between records, and between a record's fields. */
        const val CHAT_HISTORY_RECORD_SEP = '\u001E'
        const val CHAT_HISTORY_FIELD_SEP = '\u001F'
    }

    enum class ChatChannel { GLOBAL, LOCAL, FACTION, SQUAD }

    data class AimHitMarker(
        val x: Float,
        val y: Float,
        var age: Float,
        val maxAge: Float = 0.48f
    )

    class BloodDrop(
        val x: Float,
        val y: Float,
        val vx: Float,
        val vy: Float,
        val rot: Float,
        val rotSpeed: Float,
        val w: Float,
        val h: Float,
        val ttl: Float,
        val color: Color
    )

    data class ChatLine(
        val senderName: String,
        val text: String,
        val sentAtMs: Long
    )

    data class FactionChatLine(
        val senderName: String,
        val text: String,
        val sentAtMs: Long
    )

    /**
     * Mutable snapshot read by factoryRegularFlagTextureName: captureActive counts as on when
     * non-zero, faction ids are clamped to 0..5 when read, and regular flag slots 0..2 map to
     * regular1LockFaction..regular3LockFaction.
     */
    data class FactoryBaseUiState(
        var ownerFactionId: Int = 0,
        var captureActive: Int = 0,
        var nextCaptureStartMs: Long = 0L,
        var captureEndMs: Long = 0L,
        var guardsAlive: Int = 0,
        var regular1Percent: Int = 0,
        var regular2Percent: Int = 0,
        var regular3Percent: Int = 0,
        var regular1LockFaction: Int = 0,
        var regular2LockFaction: Int = 0,
        var regular3LockFaction: Int = 0,
        var orangePercent: Int = 0,
        var orangeLabelFaction: Int = 0,
        var canOrange: Int = 0
    )

    enum class CameraFollowState {
        FOLLOWING,
        PANNED,
    }

    data class FloatingNumber(
        var x: Float,
        var y: Float,
        var vy: Float,
        var text: String,
        var color: Color,
        var ttl: Float,
    )

    sealed class HudPopup {
        data class Info(val text: String) : HudPopup()
        data class StashFound(val text: String) : HudPopup()
        data class StashExpired(val text: String) : HudPopup()
        data class StashSpawn(val text: String) : HudPopup()
        data class Exp(val branchId: Int, val amount: Int) : HudPopup()
        data class Achievement(val name: String) : HudPopup()
        data class Repa(val location: String, val amount: Int) : HudPopup()
        data class BarBountyQuest(val subtitle: String) : HudPopup()
        data class WorldToast(
            val kind: Int,
            val line1: String,
            val line2: String,
            val iconCode: Int,
        ) : HudPopup()
    }

    /** Запись почтового ящика для отображения в UI. */
    data class MailboxEntryUi(
        val id: Int,
        val from: String,
        val body: String,
        val money: Int,
        val itemType: String,
        val itemCount: Int,
        val claimed: Boolean,
        val read: Boolean,
        val createdMs: Long,
        val outgoing: Boolean,
    )

    /**
     * One entry per fort site id in fortSiteUi; the flag code reads only ownerFactionId, clamped
     * to 0..5, where 0 gives the white flag.
     */
    data class SwampFortUiState(
        var ownerFactionId: Int = 0,
        var captureActive: Int = 0,
        var nextCaptureStartMs: Long = 0L,
        var captureEndMs: Long = 0L,
        var flagPercent: Int = 0,
        var flagLabelFactionId: Int = 0,
        var guardsAlive: Int = 0
    )

    lateinit var skin: Skin

    var tileMap: TileMediaData? = null
    var worldCamera: OrthographicCamera? = null

    var hud: Hud? = null
    var hero: Hero? = null
    /** Счётчик полной перезаливки `Hero` с сервера. */
    @Volatile
    var heroDataApplyVersion = 0
        /**
         * Only applyHeroData changes it, incrementing it as its very last step, so a changed value
         * means a full apply has finished.
         */
        private set
    /**
     * Read by tryUnstickHeroReloadAfterMagazineIncreased; 0 means no start time is known, and that
     * method then skips its 90% wait check.
     */
    var heroReloadCastStartedAtMs = 0L
    @Volatile
    var hunterBuffEndLocalMs = 0L

    var worldstate: Time? = null
    var weatherState = WeatherState()
    /**
     * Fed through offerSync, which bounds non-critical records at MAX_SYNC_QUEUE_SIZE.
     */
    val syncMapObjectsQueue = ConcurrentLinkedQueue<Sync>()
    /** Active exchange state (null = not trading). */
    var exchange: Exchange? = null

    var exchangeRequestPending = false
    var exchangeOpenPending = false
    var exchangeUiDirty = false
    var exchangeRequestId = 0
    var exchangeRequestPlayerName = ""
    var squadLeaderId = -1
    /**
     * Insertion-ordered set; resetSquadAndInviteState clears it together with setting
     * squadLeaderId back to -1.
     */
    val squadMemberIds: MutableSet<Int> = linkedSetOf()
    var squadInviteFromPlayerId = -1
    var squadInviteFromName = ""
    var squadInvitePending = false
    // Флаг: нужно открыть диалог обмена.
    var needOpenExchangeDialog = false
    var inSynthesisZone: Boolean = false

    var inStanokZone = false

    var inWorkbenchZone = false
    var inEgerGroupVisitZone = false
    var inEternalFireQuestZone = false
    var inPodvalEntranceZone = false
    var shustriyCorpseLootActive = false
    var egerCorpseInspectActive = false
    var egerCorpseHintWorldX = 0f
    var egerCorpseHintWorldY = 0f
    // Эмиссия
    var emissionPhase = 0
    var lastEmissionPhase = 0
    var emissionHasShelter = false
    var emissionShelterX = 0f
    var emissionShelterY = 0f
    var emissionPreThunderPlayed = false
    var emissionPreWarningShown = false
    var emissionInShelter = true     // стоим в убежище
    var lastNonEmptyWorldStashId = 0
    /** ID текущего стеша в мире. */
    var currentWorldStashId = 0
    var lastOpenStashNpcId = 0

    /** Отложенные результаты серверных ответов разборки хлама и награды патронами. */
    var pendingAmmoRewardResult: PickAmmoRewardResponseBin? = null
    var pendingInjectorCraftResult: InjectorCraftResponseBin? = null
    var pendingJunkDismantleResult: JunkDismantleResponseBin? = null

    var pendingTwinWarningMessage: String? = null

    var pendingKickBanMessage: String? = null

    /** Отложенное сообщение для HUD. */
    var pendingHudMessage: String? = null

    var factoryBaseUi: FactoryBaseUiState? = null
    var forceMapStaticRebuild = false
    var fortZonePdaNeedsRefresh = false
    /** Счётчик ревизий UI обмена снаряжением. */
    var gearExchangeUiRevision = 0

    @Volatile
    var arenaMatchActive = false
    @Volatile
    var arenaSecRemaining = 0f
    @Volatile
    var arenaSecSyncedAtMs = 0L
    var blessingOfferRoundId = 0
    var chatDialogVisible = false
    var openChatChannel: ChatChannel? = null
    var drunkCameraPhase = 0f

    var halloweenOpen: Boolean? = null
    var halloweenStateListener: ((Boolean) -> Unit)? = null
    var onHalloweenStateChanged: (() -> Unit)? = null

    var viewedPlayerInfo: GetPlayerInfoResponseBin? = null
    var viewedPlayerId = -1

    /**
     * The setter stores the raw flag while the getter also returns false on the bar and angar
     * maps, so leaving those maps brings back whatever value was last set.
     */
    var playerVisionOverlayEnabled: Boolean = true
        get() = field && !visionAlwaysOffForCurrentMap()

    var playerLosVisibilityEnabled: Boolean = true
        get() = field && !visionAlwaysOffForCurrentMap()

    var clientPseudo3dEnabled: Boolean = true

    var clientGroundShadowsEnabled: Boolean = true

    // На картах бара и ангара обзор игрока всегда выключен.
    private fun visionAlwaysOffForCurrentMap(): Boolean =
        currentMapId == "bar" || currentMapId == "angar"

    /**
     * Phrase pool for addEmptyContainerMessage, which picks one at random on each call.
     */
    private val emptyContainerPhrases = listOf(
        "Похоже пусто",
        "Ничего нет",
        "Снова пусто",
        "Шаром покати",
        "Как назло, пусто",
        "Кто-то был раньше",
        "Выгребли подчистую",
        "Ничего путного",
        "Пусто. Как всегда",
        "Хоть что-то бы найти"
    )

    val connection = Connection()

    var map: PzoMap? = null
    var clientMap: Map? = null
    /**
     * Клиентский FOV-туман для проверки видимости объектов и точек.
     */
    var clientVisionFog: PlayerVisionFog? = null
    /** Временный вектор для проверки точки звука во frustum камеры (z = 0). */
    private val tempWorldAudioFrustumCheck = Vector3()

    val objectDistanceProcessor = ObjectDistanceProcessor()

    val remoteObjectProcessor = RemoteObjectProcessor()

    @Volatile
    var donateLimitedSvuMumiaRemaining = 10
        private set
    @Volatile
    var donateLimitedMaskhalatRemaining = 0
        private set
    /** Остаток ограниченных донат-товаров по коду. */
    val donateLimitedRemainingByCode = mutableMapOf<String, Int>()

    /**
     * Keyed by fort site id; site 1 is also exposed through the swampFortUi property.
     */
    val fortSiteUi = mutableMapOf<Int, SwampFortUiState>()
    // Last flag texture applied per fort site, so unchanged flags are not re-attached.
    private val lastFortFlagVariantBySite = mutableMapOf<Int, String>()
    // Last flag texture applied per regular factory flag slot.
    private val lastFactoryRegularVariant = kotlin.Array(3) { "" }
    // Colour codes for faction tags, indexed by faction id 1..5.
    private val factionTagColorCodes = arrayOfNulls<String>(6)
    var factionListUi: FactionListSnapshot? = null
    var factionListPdaNeedsRefresh = false
    var factionMyDialogNeedsRefresh = false
    var factionMyFactionId = 0
    var factionMyIsLeader = false
    var factionMyIsDeputy = false
    var factionMyMemberCount = 0
    var factionMyMembersCsv = ""
    var factionMyWarsCsv = ""
    var factionMyLeaderName = ""
    var factionMyMaxMembers = 50
    var factionMyMembersDetailLines = ""
    var factionPeaceOfferFromFactionId = 0
    var factionInvitePending = false
    var factionInviteFactionId = 0
    var factionInviteFromName = ""
    var factionInviteFromPlayerId = -1
    var factionInviteFactionName = ""
    /**
     * Each add method caps its deque at 50 lines by dropping the oldest first; the history
     * appliers replace the whole content and do not apply that cap.
     */
    private val factionChatLines = ArrayDeque<FactionChatLine>(50)
    private val globalChatLines = ArrayDeque<ChatLine>(50)
    private val localChatLines = ArrayDeque<ChatLine>(50)
    private val squadChatLines = ArrayDeque<ChatLine>(50)
    var factionChatUiDirty = false
    var globalChatUnread = false
    var localChatUnread = false
    var globalChatUiDirty = false
    var localChatUiDirty = false
    var factionChatUnread = false
    var squadChatUiDirty = false
    var squadChatUnread = false
    var factionWarPollLastMs = 0L
    var factionClanQuestOfferedKind = 0
    var factionClanQuestOfferedTarget = 0
    var factionClanQuestActiveKind = 0
    var factionClanQuestActiveTarget = 0
    var factionClanQuestProgress = 0
    var factionClanQuestNextRotateAtMs = 0L
    var factionClanQuestFortsOwned = 0
    var factionClanQuestPatchLocked = 0
    var factionClanQuestPdaNeedsRefresh = false
    @Volatile
    var mailboxSnapshotVersion = 0
        /**
         * applyMailboxSnapshot increments it on every snapshot, and applyHeroData resets it to 0
         * when the player id changes.
         */
        private set
    /** Пока false — иконка КПК мигает, если [hasUnreadIncomingMail]. */
    @Volatile
    var suppressPostalHudBlink = false

    @Volatile
    var boundItemIds: Set<Int> = emptySet()

    var mglaDrops = 0
    var mglaMax = 1
    var mglaResetAtMs = 0L

    /** ID квеста, отслеживаемого на HUD. */
    var hudTrackedQuestId: Int = -1

    var activeWorldStashText: String? = null
    /** Время (мс), до которого показывается текст стеша. */
    var activeWorldStashExpireAtMs: Long = 0L

    var staticObjectsLoaded: Boolean = false
    /** После загрузки со стороны с сервера (serv) */
    var dynamicObjectsLoaded: Boolean = false
    /**
     * Drives the map-specific rules here: vision is forced off on bar and angar, flag swaps run
     * only on map, map-battle-3 and map-svalka, and mapSectorGridRows gives 7 rows only for map.
     */
    var currentMapId: String = "map"

    /**
     * loadStaticObjects replaces this map as a whole with only client-side objects keyed by name;
     * the flag refreshers and the minimap look textures up here.
     */
    var staticObjects: HashMap<String, PzoObject> = hashMapOf()

    /**
     * Holds every loaded object whatever its side, keyed by name; getPlayerIdleFrame reads player
     * skins from here.
     */
    var dynamicObjects: HashMap<String, PzoObject> = hashMapOf()
    var buildingEntranceDoors: List<FloatArray> = emptyList()

    // --- Миникарта (preview) ---
    var minimapRegion: TextureRegion? = null    // с flip
    var minimapRegionRaw: TextureRegion? = null // без flip
    private var minimapFbo: FrameBuffer? = null
    /**
     * These geometry fields describe the world rectangle the minimap texture covers, and
     * rebuildMinimap writes them together only after a frame buffer was rendered successfully.
     */
    var minimapWorldWidth: Int = 0
    var minimapWorldHeight: Int = 0
    var minimapOriginWorldX: Int = 0
    var minimapOriginWorldY: Int = 0
    // Во сколько раз миникарта уменьшена относительно мира.
    var minimapDownscale: Int = 4
    /**
     * Created with the instance but initialised only at the end of onCreate.
     */
    val screenManager = ScreenManager(appContext, this)

    @Volatile var mailboxEntries: List<MailboxEntryUi> = emptyList()

    val gearExchangeProgress = GearExchangeProgress()
    val hudPopups = ConcurrentLinkedQueue<HudPopup>()

    // Мировые координаты подсказок зон верстака, станка и Вечного огня.
    var workbenchHintWorldX = 8270f
    var workbenchHintWorldY = 7490f
    var stanokHintWorldX = 7956f
    var stanokHintWorldY = 7505f

    var eternalFireHintWorldX = 11483f
    var eternalFireHintWorldY = 7405f

    var podvalEntranceHintWorldX = 0f
    var podvalEntranceHintWorldY = 0f

    var questPointerActive = false
    var questPointerX = 0f
    var questPointerY = 0f

    var questPointerStatus = ""

    var emissionSecRemaining: Float = 0f
    var emissionPhaseShakeBurst: Pair<Float, Float>? = null

    val recoilCameraShake = RecoilCameraShake()

    internal val combatScreenFeedback = CombatScreenFeedback()

    val aimHitMarkers = ArrayList<AimHitMarker>(10)

    /**
     * Receives every response from the connection once onCreate has set the response listener.
     */
    val responseHandler = HandlersRouter(this)

    // Персональный стеш: слоты и канал.
    val personalStashItems = Array<Impl>()
    /**
     * applyHeroData resets this to 100 when a different player id arrives.
     */
    var personalStashMaxSlots = 100
    var personalStashChannel = 1
    val currentWorldStashItems = Array<Impl>()

    /** Активный турнир. */
    @Volatile
    var tournamentActive = false
    @Volatile
    var tournamentKind = 0
    @Volatile
    var tournamentMyScore = 0
    @Volatile
    var tournamentStartedAtMs = 0L
    @Volatile
    var tournamentTargetCount = 0
    @Volatile
    var tournamentTargetCode = ""
    @Volatile
    var tournamentTargetTitle = ""
    @Volatile
    var tournamentLeaderboard: List<Pair<String, Int>> = emptyList()

    val floatingNumbers = ArrayList<FloatingNumber>()
    /** Последний показанный HP по id объекта. */
    private val lastLifeCache = HashMap<Int, Float>()

    val messagesPool = ConcurrentLinkedQueue<MapObjectMessage>()
    val bulletsPool = ConcurrentLinkedQueue<Bullet>()
    val casingsPool = ConcurrentLinkedQueue<Casing>()
    val hitSparksPool = ConcurrentLinkedQueue<HitSpark>()
    val bloodDropsPool = ConcurrentLinkedQueue<BloodDrop>()
    /** Жертвы без участия игрока: не больше двух разных, повторная жертва переносится в конец списка (с синхронизацией). */
    private val bloodSplatterLock = Any()
    private val bloodSplatterOtherVictims = ArrayList<Int>(4)

    /**
     * Runs at construction, before onCreate; a failure inside resetTextureCache is swallowed by
     * runCatching and construction continues.
     */
    init {
        ClientLocale.ensureLoaded()
        runCatching { ResourceLoader.resetTextureCache() }
        appContext.listener = this
    }

    /**
     * True when either LOS visibility or the overlay is in effect; both getters already report
     * false on bar and angar.
     */
    val playerVisionFogEnabled: Boolean
        get() = playerLosVisibilityEnabled || playerVisionOverlayEnabled

    /** Включает или выключает одновременно LOS-видимость и оверлей. */
    fun setPlayerVisionFogEnabled(value: Boolean) {
        playerLosVisibilityEnabled = value
        playerVisionOverlayEnabled = value
    }

    val isPlayerLosOrOverlayActive: Boolean
        get() = playerLosVisibilityEnabled || playerVisionOverlayEnabled

    /**
     * Without a loaded clientMap, every point reports no water.
     */
    fun isWaterAtWorld(worldX: Float, worldY: Float): Boolean {
        val m = clientMap ?: return false
        return m.isWaterAt(worldX, worldY)
    }

    /**
     * Видимость оверлея объекта — та же проверка, что и для самого объекта.
     */
    fun isMapObjectOverlayVisibleInVisionCone(mo: MapObject): Boolean = isMapObjectVisibleInVisionCone(mo)

    /**
     * Отсекаем боевые эффекты вне зоны видимости юнита в LOS-режиме.
     */
    fun isWorldPointVisibleForCombatEffects(worldX: Float, worldY: Float): Boolean {
        // With LOS mode off or no vision fog yet, every combat effect is shown.
        if (!playerLosVisibilityEnabled) return true
        val f = clientVisionFog ?: return true
        return f.isWorldPointInUnitVision(worldX, worldY)
    }

    /**
     * Рисовать ли спрайт объекта в мире: в LOS-режиме свой игрок и NPC рисуются всегда,
     * остальные — только в зоне видимости.
     */
    fun shouldDrawMapObjectSprite(mo: MapObject): Boolean {
        // The own player is matched through hero.playerId, so while hero is null only Npc objects
        // skip the cone check.
        if (!playerLosVisibilityEnabled) return true
        val myId = hero?.playerId
        if (mo is Player && myId != null && mo.id == myId) return true
        if (mo is Npc) return true
        return isMapObjectVisibleInVisionCone(mo)
    }

    /**
     * Альфа спрайта в LOS-режиме: NPC вне зоны видимости полупрозрачны, остальное непрозрачно.
     */
    fun mapObjectSpriteAlpha(mo: MapObject): Float {
        // Objects other than Npc keep full alpha here; whether they are drawn at all is decided by
        // shouldDrawMapObjectSprite.
        if (!playerLosVisibilityEnabled) return 1f
        if (isMapObjectVisibleInVisionCone(mo)) return 1f
        if (mo is Npc) return NPC_OUTSIDE_VISION_CONE_ALPHA
        return 1f
    }

    /**
     * Виден ли объект: подчиняющиеся конусу — по зоне видимости юнита, аномалии — по освещённости точки.
     */
    fun isMapObjectVisibleInVisionCone(mo: MapObject): Boolean {
        if (!playerLosVisibilityEnabled) return true
        val myId = hero?.playerId
        if (mo is Player && myId != null && mo.id == myId) return true
        val f = clientVisionFog ?: return true
        // Objects that ignore the cone and are not anomalies are always visible; an anomaly only
        // needs its point to be lit, not inside the unit's view.
        return when {
            mo.subjectToPlayerVisionCone -> f.isWorldPointInUnitVision(mo.x, mo.y)
            isAnomalyMapObject(mo) -> f.isWorldPointLit(mo.x, mo.y)
            else -> true
        }
    }

    /**
     * Anomalies are recognised by the package prefix of the object's runtime class name, not by a
     * type check, so any class under that package counts.
     */
    private fun isAnomalyMapObject(mo: MapObject): Boolean =
        mo.javaClass.name.startsWith("com.belvofen.pzocore.mapobjects.anomalies.")

    /**
     * Слышен ли звук в точке: в LOS-режиме точка должна быть в зоне видимости юнита,
     * и в любом случае — в кадре камеры.
     */
    fun isWorldPointVisibleForRemotePlayerSound(worldX: Float, worldY: Float): Boolean {
        val f = clientVisionFog
        // The LOS test comes first; with no fog the point passes this stage.
        if (playerLosVisibilityEnabled && f != null && !f.isWorldPointInUnitVision(worldX, worldY)) return false
        val camera = worldCamera ?: return true
        // This check comes after the camera lookup, so with worldCamera null even a NaN point
        // counts as audible; with a camera, non-finite coordinates are never audible.
        if (worldX.isNaN() || worldX.isInfinite() || worldY.isNaN() || worldY.isInfinite()) return false
        // One shared vector is reused on every call to avoid allocating, with z fixed at 0 so only
        // x and y decide.
        tempWorldAudioFrustumCheck.set(worldX, worldY, 0f)
        return camera.frustum.pointInFrustum(tempWorldAudioFrustumCheck)
    }

    /**
     * These properties are thin views onto the two processors and read their maps at each access.
     */
    val activeLocalControllers: kotlin.collections.Map<Int, MapObject>
        get() = objectDistanceProcessor.activeLocalControllers

    val nearbyObject: MapObject?
        get() = objectDistanceProcessor.getNearby()

    val remoteControllers: kotlin.collections.Map<Int, MapObject>
        get() = remoteObjectProcessor.activeRemoteControllers

    fun getLocalObjectsInRadius(x: Float, y: Float, radius: Float): Collection<MapObject> {
        return objectDistanceProcessor.getLocalObjectsInRadius(x, y, radius)
    }

    fun syncDonateLimitedSvuMumiaRemaining(remaining: Int) {
        donateLimitedSvuMumiaRemaining = remaining.coerceIn(0, 10)
        hud?.pdaDialog?.refreshDonateLimitedStockBadges()
    }

    /**
     * Negative counts are stored as 0, and the PDA badges refresh only if that dialog exists.
     */
    fun syncDonateLimitedRemaining(code: String, remaining: Int) {
        donateLimitedRemainingByCode[code] = remaining.coerceAtLeast(0)
        hud?.pdaDialog?.refreshDonateLimitedStockBadges()
    }

    /** Всегда сохраняет 0: маскхалат больше не продаётся. */
    @Deprecated("Maskhalat removed from donate shop")
    fun syncDonateLimitedMaskhalatRemaining(remaining: Int) {
        donateLimitedMaskhalatRemaining = remaining.coerceIn(0, 0)
    }

    /** Есть ли непрочитанная входящая почта. */
    fun hasUnreadIncomingMail(): Boolean =
        mailboxEntries.any { ui -> !ui.read && !ui.outgoing }

    fun applyMailboxSnapshot(resp: GetMailboxResponseBin) {
        // Builds the whole mapped list before assigning it, so readers of the @Volatile field see
        // either the old or the new snapshot, never a half-filled one.
        mailboxEntries = resp.messages.map { m ->
            MailboxEntryUi(
                m.id,
                m.from,
                m.body,
                m.money,
                m.itemType,
                m.itemCount,
                m.claimed,
                m.read,
                m.createdMs,
                m.outgoing,
            )
        }
        mailboxSnapshotVersion++
        if (!hasUnreadIncomingMail()) suppressPostalHudBlink = false
    }

    fun getLastLifeCache(): HashMap<Int, Float> = lastLifeCache

    /** Сообщение в попап над героем, если контейнер пуст (случайная фраза). */
    fun addEmptyContainerMessage() {
        // Needs both the hero and its Player object in remoteObjectProcessor; without either,
        // nothing is shown. The text starts 52 units above the player's head with a slow rise of
        // 5..8 and lives 2.8 seconds.
        val h = hero ?: return
        val lp = remoteObjectProcessor.getObject(h.playerId) as? Player ?: return
        val t = emptyContainerPhrases.random()
        floatingNumbers.add(
            FloatingNumber(
                lp.x,
                lp.y + lp.height + 52f,
                Random.nextFloat() * 3f + 5f,
                "[ $t ]",
                Color(0.68f, 0.9f, 0.5f, 1f),
                2.8f
            )
        )
    }

    fun addFloatingText(x: Float, y: Float, text: String, color: Color, ttl: Float = 1.15f, vy: Float = -1f) {
        // Any negative vy, including the default -1, means pick a random start speed in 16..28;
        // zero or positive values are used as given.
        val startVy = if (vy < 0f) Random.nextFloat() * 12f + 16f else vy
        // Horizontal jitter is ±10 and the vertical offset lies between -18 and -10, so texts
        // spawned at the same point do not stack exactly.
        floatingNumbers.add(
            FloatingNumber(
                x + (Random.nextFloat() * 20f - 10f),
                y + (Random.nextFloat() * 8f - 18f),
                startVy,
                text,
                color,
                ttl
            )
        )
    }

    fun addFloatingNumber(x: Float, y: Float, value: Int, isHeal: Boolean) {
        // The sign is prepended here: value 15 with isHeal false gives red "-15", and value 15
        // with isHeal true gives green "+15"; a negative value keeps its own minus after the
        // prefix.
        val txt = (if (isHeal) "+" else "-") + value
        val c = if (isHeal) Color(0.3f, 1f, 0.3f, 1f) else Color(1f, 0.25f, 0.25f, 1f)
        floatingNumbers.add(
            FloatingNumber(
                x + (Random.nextFloat() * 20f - 10f),
                y + (Random.nextFloat() * 8f - 18f),
                Random.nextFloat() * 12f + 16f,
                txt,
                c,
                1.15f
            )
        )
    }

    /** Двигает всплывающие числа (вверх с замедлением) и удаляет истёкшие. */
    fun updateFloatingNumbers(delta: Float) {
        // Removes by index in place and advances i only when nothing was removed, so the element
        // shifted into slot i is not skipped.
        var i = 0
        while (i < floatingNumbers.size) {
            val n = floatingNumbers[i]
            n.ttl -= delta
            n.y += n.vy * delta
            // Speed drops by 22 units per second: a number starting at vy 20 moves at 9 after half
            // a second and reverses after about 0.9 s.
            n.vy -= 22f * delta
            if (n.ttl <= 0f) {
                floatingNumbers.removeAt(i)
                continue
            }
            i++
        }
    }

    /**
     * Если магазин вырос, а игрок всё ещё в состоянии перезарядки, переводит его в IDLE —
     * кроме случая, когда с начала перезарядки прошло меньше 90% её времени.
     */
    fun tryUnstickHeroReloadAfterMagazineIncreased(prevMag: Int?, newMag: Int?) {
        // Only a magazine that grew counts: a null or non-positive new value, or one not larger
        // than the previous, leaves the state alone, while a null previous value counts as growth.
        if (newMag == null || newMag <= 0) return
        if (prevMag != null && newMag <= prevMag) return
        val h = hero ?: return
        val lp = remoteObjectProcessor.getObject(h.playerId) as? Player ?: return
        if (lp.currentState !is Player.State.Reloading) return
        val activeGun: Impl.Weapon = h.inventory.activeGun ?: return
        // The template reload time is floored at 0.1 s before effectiveReloadSec adjusts it.
        val effectiveReloadSec = h.effectiveReloadSec(activeGun.template.perezaradka.coerceAtLeast(0.1f))
        val startedAt = heroReloadCastStartedAtMs
        // Example: an effective reload of 2 s gives an 1800 ms threshold, so a reload started 1000
        // ms ago is left alone while one started 1900 ms ago is forced to IDLE; with no recorded
        // start the time check is skipped.
        if (startedAt > 0L && System.currentTimeMillis() - startedAt < (effectiveReloadSec * 1000f * 0.9f).toLong()) return
        lp.setState(Player.State.IDLE)
    }

    /**
     * Кладёт sync в очередь; при переполнении вытесняет до 32 старых некритичных записей,
     * критичные sync добавляются всегда.
     */
    fun offerSync(sync: Sync) {
        val q = syncMapObjectsQueue
        if (q.size < MAX_SYNC_QUEUE_SIZE) {
            q.add(sync)
            return
        }
        if (isCriticalSync(sync)) {
            q.add(sync)
            return
        }
        // Eviction example: with the queue exactly full and a non-critical oldest record, one poll
        // drops it, the size falls below the limit and the loop ends; if the oldest is critical it
        // goes back to the tail and eviction stops. Several drops happen only when critical adds
        // had pushed the size above the limit, and then at most 32 records are examined.
        var i = 0
        while (q.size >= MAX_SYNC_QUEUE_SIZE && i < 32) {
            val old = q.poll() ?: break
            i++
            if (isCriticalSync(old)) {
                q.add(old)
                break
            }
        }
        // If eviction stopped at a critical record the queue is still full, so the new
        // non-critical sync is discarded.
        if (isCriticalSync(sync) || q.size < MAX_SYNC_QUEUE_SIZE) {
            q.add(sync)
        }
    }

    /**
     * View of fort site 1 in fortSiteUi; assigning null removes that entry.
     */
    var swampFortUi: SwampFortUiState?
        get() = fortSiteUi[1]
        set(v) {
            if (v == null) fortSiteUi.remove(1) else fortSiteUi[1] = v
        }

    /** Clears the cached flag variants so the next refresh reapplies the textures. */
    fun resetSwampFortFlagVisualCache() {
        lastFortFlagVariantBySite.clear()
        // An empty string never equals a texture name, so every regular factory slot counts as
        // changed on the next refreshFactoryBaseFlagVisual.
        for (i in lastFactoryRegularVariant.indices) lastFactoryRegularVariant[i] = ""
    }

    /** PZO faction 1–5, or 0 if none. Uses [Hero.factionId] when > 0, else [factionMyFactionId]. */
    fun playerFactionIdForSwampFortUi(): Int = (
        (hero?.factionId ?: 0).let { if (it > 0) it else factionMyFactionId }
        ).coerceIn(0, 5)

    /**
     * Example: with capture active and regular2LockFaction 3, slot 1 is green for a faction-3
     * player and red for others; with capture inactive the slot follows ownerFactionId; a null ui,
     * or active capture with no lock, gives white.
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
        if (!captureLocked) {
            return when {
                owner == 0 -> "obj_flag_white"
                // A player without a faction (0) never gets green, so any owned flag shows red to
                // them.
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
        // Outside the three maps that carry fort or factory flags, and for any object whose name
        // lacks the obj_flag prefix, the stored name is returned unchanged.
        if (currentMapId != "map" && currentMapId != "map-battle-3" && currentMapId != "map-svalka") {
            return mo.obj
        }
        if (!mo.obj.startsWith("obj_flag")) {
            return mo.obj
        }
        val myFaction = playerFactionIdForSwampFortUi()
        // On map-svalka the orange flag position wins over every other rule, then come the three
        // regular factory slots, and only then the fort sites.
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
            // A matched site with no UI state yet keeps the object's own name rather than trying
            // further sites.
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

    /**
     * Swaps the texture of each fort site's live flag object on the current map when its colour
     * changed since the last variant applied for that site.
     */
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
            // Sites whose colour matches the last applied variant are skipped; when the texture or
            // a flag object within 48 units of the anchor is missing, nothing is recorded, so the
            // next call tries again.
            if (texName == lastFortFlagVariantBySite[site.id]) continue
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
                    view.depthSortBias = -180f
                }
            }
            lastFortFlagVariantBySite[site.id] = texName
            anySceneUpdate = true
        }
        // The minimap is redrawn once per call and only if a flag changed, because rebuildMinimap
        // bakes static objects, flags included, into its texture.
        if (anySceneUpdate) {
            rebuildMinimap()
        }
    }

    /**
     * Same update pattern as refreshSwampFortFlagVisual, applied to the three regular factory
     * flags on map-svalka, found through REGULAR_TEX_ANCHOR_X and REGULAR_TEX_ANCHOR_Y by slot
     * index.
     */
    fun refreshFactoryBaseFlagVisual() {
        if (currentMapId != "map-svalka") return
        val myFaction = playerFactionIdForSwampFortUi()
        val ui = factoryBaseUi
        var anySceneUpdate = false
        for (idx in 0 until 3) {
            val texName = factoryRegularFlagTextureName(idx, ui, myFaction)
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

    /**
     * Chooses the lit or idle fire texture on map by whether oneTimeQuestsDone contains 504, and
     * returns early when the object already uses it, so repeated calls do not rebuild the minimap.
     */
    fun refreshMay9EternalFireVisual() {
        if (currentMapId != "map") {
            return
        }
        val h = hero ?: return
        val applied = h.oneTimeQuestsDone.contains(504)
        val mo = objectDistanceProcessor.findMay9EternalFireDecor() ?: return
        val texName = if (applied) "obj_win_fire" else "obj_win_fire_idle"
        if (mo.obj?.name == texName) {
            return
        }
        val tex = staticObjects[texName] ?: return
        mo.obj = tex
        mo.setViewsState("root", true)
        rebuildMinimap()
    }

    /**
     * Example: the string "a|b" sets factions 1 and 2 to "a" and "b" and clears 3 to 5; entries
     * after the fifth are ignored and blank entries become null.
     */
    fun applyFactionTagColorsPipe(pipe: String) {
        val parts = pipe.split("|")
        for (fi in 1..5) {
            factionTagColorCodes[fi] = parts.getOrNull(fi - 1)?.trim()?.takeIf { it.isNotEmpty() }
        }
    }

    /**
     * Ids outside 1..5, and factions with no stored code, give null.
     */
    fun factionTagColorCode(factionId: Int): String? =
        if (factionId in 1..5) factionTagColorCodes[factionId] else null

    /**
     * A record is critical when it carries key 2, 3, 4 or 9, or when key 1 holds one of the listed
     * state names; that comparison uses equals, so only String values under key 1 can match.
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

    /**
     * Clears only the squad roster and pending squad and faction invites; squad chat lines and
     * faction membership fields are left as they are.
     */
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

    /**
     * Called before each FactionClanQuestStateRequestBin in loadHero and on a player switch, so
     * values from an earlier state are not shown while the new one is pending.
     */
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

    fun clearFactionChat() {
        factionChatLines.clear()
        factionChatUiDirty = true
    }
    fun factionChatSnapshot(): List<FactionChatLine> = factionChatLines.toList()
    /**
     * Trims the sender name, keeps the last 50 lines and marks the channel unread unless the chat
     * dialog is open on FACTION.
     */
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

    /**
     * Replaces the faction history using the same record format as applyPackedChatHistory but
     * building FactionChatLine values; it does not trim names, cap at 50 or set the unread flag.
     */
    fun applyFactionChatHistoryPacked(packed: String) {
        factionChatLines.clear()
        if (packed.isBlank()) {
            factionChatUiDirty = true
            return
        }
        packed.split(CHAT_HISTORY_RECORD_SEP).forEach { entry ->
            if (entry.isBlank()) return@forEach
            val p = entry.split(CHAT_HISTORY_FIELD_SEP, limit = 3)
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

    /**
     * A channel counts as being read only while the chat dialog is visible and that channel is the
     * selected one.
     */
    private fun chatChannelOpen(ch: ChatChannel): Boolean =
        chatDialogVisible && openChatChannel == ch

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
        packed.split(CHAT_HISTORY_RECORD_SEP).forEach { entry ->
            if (entry.isBlank()) return@forEach
            // Splitting stops at three parts, so a record like 1000<field sep>Ann<field
            // sep>a<field sep>b gives timestamp 1000, sender Ann and text a<field sep>b; records
            // with fewer than three parts are dropped too.
            val p = entry.split(CHAT_HISTORY_FIELD_SEP, limit = 3)
            if (p.size < 3) return@forEach
            val ts = p[0].toLongOrNull() ?: return@forEach
            into.addLast(ChatLine(p[1], p[2], ts))
        }
    }

    /**
     * Sets the dirty flag but not the unread flag, so loading history never marks the channel
     * unread.
     */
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
        // Example: areFactionsAtWar(3, 1) becomes the pair 1 to 3 and reads war13; equal,
        // non-positive or out-of-range ids, or a missing faction list, give false.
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

    /**
     * loadMap calls this, so tracked victims start fresh on each map.
     */
    fun clearBloodSplatterVictimFilter() {
        synchronized(bloodSplatterLock) {
            bloodSplatterOtherVictims.clear()
        }
    }

    /**
     * Example: with tracked victims [A, B], a hit on A moves it to the end giving [B, A] and
     * returns true, while a hit on a new C returns false; hits involving the own player, or any
     * hit while hero is null, always spawn.
     */
    fun shouldSpawnBloodSplatter(victimEntityId: Int, shooterEntityId: Int): Boolean {
        val h = hero ?: return true
        val mine = h.playerId
        if (victimEntityId == mine || shooterEntityId == mine) return true
        // The lock covers both the search and the update, so concurrent callers cannot add more
        // than two victims.
        synchronized(bloodSplatterLock) {
            val idx = bloodSplatterOtherVictims.indexOf(victimEntityId)
            if (idx >= 0) {
                bloodSplatterOtherVictims.removeAt(idx)
                bloodSplatterOtherVictims.add(victimEntityId)
                return true
            }
            if (bloodSplatterOtherVictims.size < BLOOD_SPLATTER_OTHER_VICTIM_CAP) {
                bloodSplatterOtherVictims.add(victimEntityId)
                return true
            }
            return false
        }
    }

    fun mapSectorGridRows(): Int = if (currentMapId == "map") 7 else 5

    // Тип клетки карты, в которую попадает точка (x, y), или null.
    fun getCellTypeByCoords(x: Float, y: Float): Int? {
        // Scans every cell linearly with strict bounds, so a point exactly on a cell edge matches
        // no cell and gives null; with 64-wide cells, cell x 2 covers x strictly between 128 and
        // 192.
        val map = this.map ?: return null
        val tileMap = this.tileMap ?: return null
        for ((cell, type) in map.tileMap.tileMap) {
            val left = cell.x * tileMap.cellWidth
            val right = tileMap.cellWidth + left
            val top = cell.y * tileMap.cellHeight
            val bottom = tileMap.cellHeight + top
            if (x > left && x < right && y > top && y < bottom) {
                return type
            }
        }
        return null
    }

    fun requestHeroDataRefresh() {
        // Send failures are only printed, so a refresh request can be lost silently.
        try {
            connection.send(GetHeroDataRequestBin())
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * A positive expireAtMs wins; otherwise the deadline is now plus ttlSec seconds, with a
     * negative ttl clamped to 0 so the tracker is already expired.
     */
    fun showWorldStashTracker(text: String, ttlSec: Int, expireAtMs: Long? = null) {
        activeWorldStashText = text
        activeWorldStashExpireAtMs = if (expireAtMs != null && expireAtMs > 0L) {
            expireAtMs
        } else {
            val safeTtl = ttlSec.coerceAtLeast(0)
            System.currentTimeMillis() + safeTtl * 1000L
        }
    }

    fun clearWorldStashTracker() {
        activeWorldStashText = null
        activeWorldStashExpireAtMs = 0L
    }

    /**
     * Also clears the tracker as a side effect once its deadline has passed.
     */
    fun getWorldStashRemainingSec(): Int {
        val text = activeWorldStashText
        if (text.isNullOrBlank()) return 0
        val remainingMs = activeWorldStashExpireAtMs - System.currentTimeMillis()
        if (remainingMs <= 0L) {
            clearWorldStashTracker()
            return 0
        }
        // Rounds up: 1500 ms left gives 2 and 1 ms gives 1, so the value reaches 0 only once the
        // tracker is cleared.
        return ((remainingMs + 999L) / 1000L).toInt()
    }

    fun closeCurrentWorldStash() {
        currentWorldStashId = 0
        currentWorldStashItems.clear()
        hud?.worldStashDialog?.hide()
    }

    override fun onCreate() {
        // The listener is set before create(), so routing is in place when the connection starts.
        connection.setOnResponseListener { it ->
            responseHandler.route(it)
        }
        connection.create()

        // Если в прошлый раз приложение упало — отправим отчёт на сервер и сбросим его.
        PendingCrashReport.text?.let { text ->
            connection.send(CrashReportRequestBin(text))
            PendingCrashReport.text = null
        }

        // Проверка целостности ассетов; при расхождении выбрасывается исключение.
        AssetIntegrityVerifier.verifyOrThrow()

        // Reached only if the integrity check passed; an exception there leaves skin and the
        // repositories uninitialised.
        skin = FontSerializer.getSkin("styles/pzostyle.json")

        // Выполняем "базовые" запросы
        ItemsRepo.init()
        ResourcesRepo.init()
        SkillsRepo.init()
        screenManager.init()
    }

    /**
     * Errors from disposing the connection are swallowed so shutdown goes on.
     */
    override fun onDispose() {
        try {
            connection.dispose()
        } catch (_: Throwable) {
        }
    }

    /**
     * Dynamic objects load first and static objects second, each possibly through a deferred
     * context call, and onLoaded runs only after both callbacks have fired; both use fixed island
     * paths whatever currentMapId is.
     */
    fun preloadResources(onLoaded: () -> Unit) {
        loadDynamicObjects("maps/island/objects_serv") {
            loadStaticObjects("maps/island/objects") {
                onLoaded()
            }
        }
    }

    /**
     * Renders the whole tile map, plus static objects when possible, into a new frame buffer
     * scaled down by an integer factor and publishes it as minimapRegion and minimapRegionRaw.
     * Nothing changes when map or tileMap is missing or the tile table is empty, and the previous
     * buffer stays in use until a new one has rendered.
     */
    fun rebuildMinimap() {
        val m = map ?: return
        val tm = tileMap ?: return
        val tileMap = m.tileMap.tileMap
        if (tileMap.isEmpty()) return

        var minCellX = Int.MAX_VALUE
        var minCellY = Int.MAX_VALUE
        var maxCellX = Int.MIN_VALUE
        var maxCellY = Int.MIN_VALUE
        // Example: cells from (0, 0) to (99, 79) with 64x64 cells give a 6400x5120 area with
        // origin 0, 0.
        for (k in tileMap.keys) {
            if (k.x < minCellX) minCellX = k.x
            if (k.y < minCellY) minCellY = k.y
            if (k.x > maxCellX) maxCellX = k.x
            if (k.y > maxCellY) maxCellY = k.y
        }

        val cellsX = (maxCellX - minCellX + 1).coerceAtLeast(1)
        val cellsY = (maxCellY - minCellY + 1).coerceAtLeast(1)
        val tilesOnlyWorldW = cellsX * tm.cellWidth
        val tilesOnlyWorldH = cellsY * tm.cellHeight
        val tilesOnlyOriginX = minCellX * tm.cellWidth
        val tilesOnlyOriginY = minCellY * tm.cellHeight

        // Если заданы worldBounds, привязываем preview к ним, а не к min cell.
        val worldBounds = m.worldBounds
        val originX = worldBounds?.minX ?: tilesOnlyOriginX
        val originY = worldBounds?.minY ?: tilesOnlyOriginY
        // worldBounds, when present, replace both the origin and the size, each side kept at least
        // 1.
        val worldW = worldBounds?.let { (it.maxX - it.minX).coerceAtLeast(1) } ?: tilesOnlyWorldW
        val worldH = worldBounds?.let { (it.maxY - it.minY).coerceAtLeast(1) } ?: tilesOnlyWorldH

        // downscale подбираем так, чтобы итоговый размер текстуры не превышал лимит.
        val maxWH = minimapSafeMaxTextureSide()
        var down = pickMinimapDownscale(
            worldW,
            worldH,
            tm.cellWidth,
            tm.cellHeight,
            maxWH,
            minimapDownscale.coerceAtLeast(1)
        )

        var fb: FrameBuffer? = null
        var fbW = 0
        var fbH = 0
        var includeObjectsOnTry = true
        // Each attempt grows the scale until the buffer fits the size limit and can be allocated;
        // a failed render with objects retries once tiles-only at the next scale, and a second
        // failure returns, so at most two renders run.
        for (attempt in 0 until 8) {
            while (true) {
                fbW = (worldW / down).coerceAtLeast(1)
                fbH = (worldH / down).coerceAtLeast(1)
                if (fbW > maxWH || fbH > maxWH) {
                    val nextDown = nextMinimapDownscale(down, tm.cellWidth, tm.cellHeight)
                    // Больше уменьшать некуда
                    if (nextDown == down) break
                    down = nextDown
                    continue
                }
                // A failed allocation also moves to the next scale and tries again with a smaller
                // buffer.
                fb = tryCreateMinimapFrameBuffer(fbW, fbH)
                if (fb != null) {
                    break
                }
                val nextDown = nextMinimapDownscale(down, tm.cellWidth, tm.cellHeight)
                if (nextDown == down) break
                down = nextDown
            }

            // Reached when no larger scale is left and still no buffer exists; the old minimap
            // stays in place.
            if (fb == null) {
                Gdx.app.error(
                    "GameState",
                    "rebuildMinimap: FBO failed (map " + worldW + "x" + worldH + ", maxSide=" + maxWH + ")"
                )
                return
            }

            val rendered = renderMinimapIntoFbo(
                fbo = fb!!,
                texW = fbW,
                texH = fbH,
                down = down,
                originX = originX,
                originY = originY,
                tileMap = tileMap,
                tm = tm,
                m = m,
                includeObjects = includeObjectsOnTry
            )
            if (!rendered) {
                try {
                    fb!!.dispose()
                } catch (_: Throwable) {
                }
                fb = null
                if (includeObjectsOnTry) {
                    Gdx.app.error(
                        "GameState",
                        "rebuildMinimap: draw failed, retry tiles-only down=" + down
                    )
                    down = nextMinimapDownscale(down, tm.cellWidth, tm.cellHeight)
                    includeObjectsOnTry = false
                    continue
                }
                Gdx.app.error("GameState", "rebuildMinimap: draw failed even tiles-only")
                return
            }
            break
        }

        val fboUnwrap = fb ?: return

        // State changes only after a successful render, and the new buffer is installed before the
        // old one is disposed, so the published regions never point at a freed texture.
        val prevFbo = minimapFbo
        minimapOriginWorldX = originX
        minimapOriginWorldY = originY
        minimapWorldWidth = worldW
        minimapWorldHeight = worldH
        minimapDownscale = down
        minimapFbo = fboUnwrap

        // Both regions share the buffer's colour texture; nearest filtering keeps tile pixels
        // crisp when the minimap is scaled.
        val rawTex = TextureRegion(fboUnwrap.getColorBufferTexture())
        rawTex.texture.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest)
        minimapRegionRaw = rawTex

        // The flipped copy turns the frame-buffer image, which libGDX stores upside down, the
        // right way up; the raw region keeps the buffer's own orientation.
        val flippedTex = TextureRegion(rawTex)
        flippedTex.flip(false, true)
        flippedTex.texture.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest)
        minimapRegion = flippedTex

        // The identity check keeps the buffer that was just installed from being disposed.
        if (prevFbo != null && prevFbo !== fboUnwrap) {
            try {
                prevFbo.dispose()
            } catch (_: Throwable) {
            }
        }
    }

    /**
     * Отрисовка в уже созданный FBO. При исключении FBO **не** вызывает [FrameBuffer.dispose]
     * (caller-owned), но вызывает [FrameBuffer.end], если [FrameBuffer.begin] отработал.
     *
     * @param includeObjects если false — только тайлы (без static objects).
     */
    private fun renderMinimapIntoFbo(
        fbo: FrameBuffer,
        texW: Int,
        texH: Int,
        down: Int,
        originX: Int,
        originY: Int,
        tileMap: kotlin.collections.Map<PzoMap.Cell, Int>,
        tm: TileMediaData,
        m: PzoMap,
        includeObjects: Boolean
    ): Boolean {
        val batch = SpriteBatch()
        try {
            fbo.begin()
            try {
                // Clearing to transparent black leaves areas without tiles transparent.
                Gdx.gl.glClearColor(0f, 0f, 0f, 0f)
                Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT)

                // The projection spans the texture in pixels and the transform scales by 1/down,
                // so everything below is drawn in world units relative to the origin; with down 4,
                // a tile 256 units right of the origin lands at pixel 64 and is 16 pixels wide for
                // 64-unit cells.
                batch.projectionMatrix = Matrix4().setToOrtho2D(0f, 0f, texW.toFloat(), texH.toFloat())
                batch.transformMatrix = Matrix4().idt().scale(1f / down.toFloat(), 1f / down.toFloat(), 1f)
                batch.begin()

                val tileDrawW = tm.cellWidth.toFloat()
                val tileDrawH = tm.cellHeight.toFloat()
                for ((cell, texKey) in tileMap) {
                    val region = tm.textures[texKey] ?: continue
                    val px = (cell.x * tm.cellWidth - originX).toFloat()
                    val py = (cell.y * tm.cellHeight - originY).toFloat()
                    batch.draw(region, px, py, tileDrawW, tileDrawH)
                }

                if (includeObjects) {
                    // Objects go through the same flag-name resolution as the live scene, so
                    // minimap flag colours follow the current fort and factory state; a temporary
                    // StaticMapObject is built per object only to draw its views.
                    m.objects?.forEach { mo ->
                        val pzoName = resolveSwampFortFlagObjectNameForMapObject(mo)
                        val pzo = staticObjects[pzoName] ?: return@forEach
                        // Server-only объекты на миникарте не рисуем
                        if (pzo.side is PzoObject.Side.Server) return@forEach
                        val x = mo.x.toFloat() - originX.toFloat()
                        val y = mo.y.toFloat() - originY.toFloat()
                        StaticMapObject(mo.id, x, y, pzo).views.values.forEach { view ->
                            view.draw(batch)
                        }
                    }
                }

                batch.end()
            } catch (e: Throwable) {
                // end() runs here on failure so the buffer is not left bound before the exception
                // reaches the outer handler.
                try {
                    fbo.end()
                } catch (_: Throwable) {
                }
                throw e
            }
            try {
                fbo.end()
            } catch (_: Throwable) {
            }
        } catch (e: Throwable) {
            // Any error, including one from begin(), ends as a logged false; the batch is disposed
            // on every path.
            Gdx.app.error("GameState", "rebuildMinimap render: " + e.message)
            return false
        } finally {
            try {
                batch.dispose()
            } catch (_: Throwable) {
            }
        }
        return true
    }

    private fun minimapSafeMaxTextureSide(): Int {
        val driverCap = glMaxTextureSize()
        val appCap =
            when (Gdx.app.type) {
                // Example: a driver reporting 16384 is clamped to 8192 by glMaxTextureSize, then
                // capped at 2048 on Android or 4096 elsewhere; the result is never below 512.
                Application.ApplicationType.Android -> 2048
                else -> 4096
            }
        return min(driverCap, appCap).coerceAtLeast(512)
    }

    /**
     * Наименьший [down] >= [preferred], при котором вмещается, и желательно кратен cell.
     */
    private fun pickMinimapDownscale(
        worldW: Int,
        worldH: Int,
        cellW: Int,
        cellH: Int,
        maxSide: Int,
        preferred: Int
    ): Int {
        // Example: a 12000x9000 world, 64x64 cells, a 2048 limit and preferred 4: scales 4 and 5
        // are too large, 6 fits but does not divide 64, so the search goes on to 8, which divides
        // the cells and fits. The first loop stops at 64 even if that does not fit, and without a
        // fitting divisor the first fitting scale is returned.
        var d = preferred.coerceAtLeast(1)
        while (d < 64) {
            val fw = worldW / d
            val fh = worldH / d
            if (fw <= maxSide && fh <= maxSide) break
            d++
        }
        if (cellW % d == 0 && cellH % d == 0) return d
        var b = d
        while (b <= 64) {
            if (cellW % b == 0 && cellH % b == 0) {
                val fw = worldW / b
                val fh = worldH / b
                if (fw <= maxSide && fh <= maxSide) return b
            }
            b++
        }
        return d
    }

    /** Следующий downscale, согласованный с [cell] (или +1, но не больше 64, если подходящего нет). */
    private fun nextMinimapDownscale(current: Int, cellW: Int, cellH: Int): Int {
        // Example: from 8 with 64x64 cells the next common divisor is 16; when none up to 64
        // remains it returns current+1 capped at 64, so at 64 it returns 64 and rebuildMinimap
        // stops growing the scale.
        var d = current + 1
        while (d <= 64) {
            if (cellW % d == 0 && cellH % d == 0) return d
            d++
        }
        return (current + 1).coerceAtMost(64)
    }

    private fun glMaxTextureSize(): Int {
        // Falls back to 2048 if the query throws; reported values are clamped to 512..8192.
        var out = 2048
        try {
            val buf = BufferUtils.newIntBuffer(1)
            Gdx.gl.glGetIntegerv(GL20.GL_MAX_TEXTURE_SIZE, buf)
            out = buf.get(0).coerceIn(512, 8192)
        } catch (_: Throwable) {
        }
        return out
    }

    private fun tryCreateMinimapFrameBuffer(width: Int, height: Int): FrameBuffer? {
        if (width < 1 || height < 1) return null
        // Tries a buffer without a depth attachment first, then with one; if both fail the result
        // is null.
        for (withDepth in booleanArrayOf(false, true)) {
            try {
                return FrameBuffer(Pixmap.Format.RGBA8888, width, height, withDepth)
            } catch (e: Exception) {
                // Не удалось создать FBO — пробуем следующий вариант depth
            }
        }
        return null
    }


    /**
     * Loads only when nothing is loaded yet or the map is empty; when cached, onLoad runs at once,
     * otherwise inside a deferred call. Duplicate names keep the last object, as associateBy does.
     */
    fun loadDynamicObjects(mapObjectsPath: String, onLoad: () -> Unit) {
        if (dynamicObjectsLoaded && dynamicObjects.isNotEmpty()) {
            onLoad()
        } else {
            contextCall {
                val rawObjects = ResourceLoader.loadPath(mapObjectsPath)
                dynamicObjects = HashMap(rawObjects.associateBy { it.name })
                dynamicObjectsLoaded = true
                onLoad()
            }
        }
    }

    /**
     * Keeps only client-side objects, so server-only entries never enter staticObjects; caching
     * and deferral work as in loadDynamicObjects.
     */
    fun loadStaticObjects(mapObjectsPath: String, onLoad: () -> Unit) {
        if (staticObjectsLoaded && staticObjects.isNotEmpty()) {
            onLoad()
            return
        }
        contextCall {
            val rawObjects = ResourceLoader.loadPath(mapObjectsPath)
            val clientObjects = rawObjects.filter { it.side is PzoObject.Side.Client }
            staticObjects = HashMap(clientObjects.associateBy { it.name })
            staticObjectsLoaded = true
            println(
                "CLIENT: loadStaticObjects path=${mapObjectsPath} loaded=${staticObjects.size} " +
                    "has_obj_laba_pol=${staticObjects.containsKey("obj_laba_pol")} " +
                    "has_obj_laba_osnova=${staticObjects.containsKey("obj_laba_osnova")}"
            )
            onLoad()
        }
    }

    /**
     * Resolves player_<skin>, then the root.idle.down state, its first animation state, that
     * state's media and the first listed frame, using index 0 when the state lists none; any
     * missing step or an out-of-range index gives null.
     */
    fun getPlayerIdleFrame(skin: String): TextureRegion? {
        val obj = dynamicObjects["player_$skin"] ?: return null
        val states = obj.states["root.idle.down"] ?: return null
        val animState = states.filterIsInstance<PzoObject.State.Animation>().firstOrNull() ?: return null
        val media = obj.media[animState.media] as? PzoObject.Media.Animation ?: return null
        val frames = ResourceLoader.loadAnimation(media)
        val index = animState.frames.firstOrNull() ?: 0
        if (index < 0 || index >= frames.size) return null
        return frames[index]
    }


    fun loadMap(path: String, onLoad: () -> Unit) {
        // Inside a deferred call, empties the old map's object list and tile table before
        // replacing the map, then resets the blood-splatter filter.
        contextCall {
            map?.objects?.clear()
            map?.tileMap?.tileMap?.clear()
            map = ResourceLoader.loadMap(path)
            clearBloodSplatterVictimFilter()

            onLoad()
        }
    }

    fun loadTileMap(onLoad: () -> Unit) {
        // Needs map already loaded: with map null nothing happens and onLoad is not called. The
        // minimap is rebuilt here because it needs both the map and the tile textures.
        contextCall {
            val m = map ?: return@contextCall
            tileMap = ResourceLoader.loadTileTexture(m.tileMap.tileTexture, m.tileMap.columns, m.tileMap.rows)
            rebuildMinimap()

            onLoad()
        }
    }

    /**
     * Applies the hero first so hero exists for the mailbox and faction requests; onLoad runs
     * right after sending, without waiting for replies.
     */
    fun loadHero(heroDataResponse: GetHeroDataResponseBin, onLoad: () -> Unit) {
        applyHeroData(heroDataResponse)

        hero?.requestMailbox()

        // Сначала список кланов, потом «мой» клан.
        connection.send(FactionListRequestBin())
        connection.send(FactionMyDetailsRequestBin())
        // The clan quest request goes out only for heroes in a faction, after the cached quest
        // values are cleared.
        hero?.takeIf { it.factionId > 0 }?.let {
            resetFactionClanQuestClientCache()
            connection.send(FactionClanQuestStateRequestBin())
        }

        onLoad()
    }

    /** Тот же набор полей, что и в полном fetch; [loadHero] добавляет почту и фракции. */
    fun applyHeroData(heroDataResponse: GetHeroDataResponseBin) {
        val incomingPlayerId = heroDataResponse.id
        val prevId = hero?.playerId
        // On a switch to another player id, caches from the previous hero are cleared before a new
        // Hero is created, since prevId can only be read from the old one.
        if (prevId != null && prevId != incomingPlayerId) {
            personalStashItems.clear()
            personalStashMaxSlots = 100
            resetSquadAndInviteState()
            resetFactionClanQuestClientCache()
            mailboxEntries = emptyList()
            mailboxSnapshotVersion = 0
            suppressPostalHudBlink = false
            remoteObjectProcessor.clear()
            objectDistanceProcessor.release()
            closeCurrentWorldStash()
        }
        // При смене игрока создаётся новый Hero и новые часы мира.
        if (hero == null || hero?.playerId != incomingPlayerId) {
            // A new Hero also brings new world time; the same player id keeps its Hero instance
            // and only its fields are overwritten.
            hero = Hero(heroDataResponse.id, connection, this)
            worldstate = Time()
        }

        val currentHero = hero ?: return
        currentHero.apply {
            money = heroDataResponse.money
            repaBar = heroDataResponse.repaBar
            repaKordon = heroDataResponse.repaKordon
            repaSvalka = heroDataResponse.repaSvalka
            repaLyubech = heroDataResponse.repaLyubech
            artifactScanBoostUntilMs = heroDataResponse.artifactScanBoostUntilMs
            artifactScanBoostRadius = heroDataResponse.artifactScanBoostRadius
            artifactScanCooldownUntilMs = heroDataResponse.artifactScanCooldownUntilMs
            donatMoney = heroDataResponse.donatMoney
            barStashUpgradeRes = heroDataResponse.barStashUpgradeRes.coerceIn(0, 3)
            barStashUpgradeDonat = heroDataResponse.barStashUpgradeDonat.coerceIn(0, 5)
            stamina = heroDataResponse.stamina
            mzaBg = heroDataResponse.mzaBg
            combatExp = heroDataResponse.combatExp
            survivalExp = heroDataResponse.survivalExp
            supportExp = heroDataResponse.supportExp
            combatPerkPoints = heroDataResponse.combatExpSpent
            survivalPerkPoints = heroDataResponse.survivalExpSpent
            supportPerkPoints = heroDataResponse.supportExpSpent
            level = heroDataResponse.level.coerceIn(1, 100)
            // Полный ресинк BP перезаливает эти поля; при изменении обновляем PDA. Сравниваем до/после.
            val bpExpBefore = battlePassExp
            val bpLvlBefore = battlePassLevel
            val bpFreeBefore = battlePassFreeClaimed.toSet()
            val bpPremBefore = battlePassPremiumClaimed.toSet()
            val bpPremActBefore = battlePassPremiumActive
            battlePassExp = heroDataResponse.battlePassExp.coerceAtLeast(0)
            battlePassLevel = heroDataResponse.battlePassLevel.coerceIn(1, 50)
            battlePassPremiumActive = heroDataResponse.battlePassPremiumActive
            battlePassFreeClaimed.clear()
            battlePassFreeClaimed.addAll(heroDataResponse.battlePassFreeClaimed)
            battlePassPremiumClaimed.clear()
            battlePassPremiumClaimed.addAll(heroDataResponse.battlePassPremiumClaimed)
            if (bpExpBefore != battlePassExp || bpLvlBefore != battlePassLevel ||
                bpFreeBefore != battlePassFreeClaimed || bpPremBefore != battlePassPremiumClaimed ||
                bpPremActBefore != battlePassPremiumActive
            ) {
                hud?.pdaDialog?.refreshBattlePassUIFromHero()
            }
            factionId = heroDataResponse.factionId.coerceIn(0, 5)
            factionIsLeader = heroDataResponse.factionIsLeader
            // The inventory model is replaced here, so itemSlots and fastUseSlots, set later in
            // this block, land on the new object.
            inventory = heroDataResponse.inventory.toModel()
            killsKaban = heroDataResponse.killsKaban
            killsZombie = heroDataResponse.killsZombie
            killsDog = heroDataResponse.killsDog
            totalKills = heroDataResponse.totalKills
            barmanDogsKillsStart = heroDataResponse.barmanDogsKillsStart
            mutantWaveKabanKillsStart = heroDataResponse.mutantWaveKabanKillsStart
            podvalEntryLockedUntilMs = heroDataResponse.podvalEntryLockedUntilMs
            popKabanKillsStart = heroDataResponse.popKabanKillsStart
            popDogKillsStart = heroDataResponse.popDogKillsStart
            tutorialDogKillsStart = heroDataResponse.tutorialDogKillsStart
            tutorialKabanKillsStart = heroDataResponse.tutorialKabanKillsStart
            killsBandit = heroDataResponse.killsBandit
            killsKrovosos = heroDataResponse.killsKrovosos.coerceAtLeast(0)
            egerKrovososKillsStart = heroDataResponse.egerKrovososKillsStart.coerceAtLeast(0)
            barBountyJson = heroDataResponse.barBountyJson
            egerInspectMask = heroDataResponse.egerInspectMask
            bolotnikHerbNeed = heroDataResponse.bolotnikHerbNeed
            yusufMontanaKillDone = heroDataResponse.yusufMontanaKillDone
            yusufMontanaKeyDone = heroDataResponse.yusufMontanaKeyDone
            atpRaidBanditKillsStart = heroDataResponse.atpRaidBanditKillsStart
            harvestSpawnerHerbs = heroDataResponse.harvestSpawnerHerbs.coerceAtLeast(0)
            synthesisSuccessTotal = heroDataResponse.synthesisSuccessTotal.coerceAtLeast(0)
            mainSynthesisSuccessTotal = heroDataResponse.mainSynthesisSuccessTotal.coerceAtLeast(0)
            bonfireCookSuccessTotal = heroDataResponse.bonfireCookSuccessTotal.coerceAtLeast(0)
            bonfireChertovkaSuccessTotal =
                heroDataResponse.bonfireChertovkaSuccessTotal.coerceAtLeast(0)
            bonfireDailyClaimedGameDay = heroDataResponse.bonfireDailyClaimedGameDay
            killsPlayer = heroDataResponse.killsPlayer.coerceAtLeast(0)
            playTimeSec = heroDataResponse.playTimeSec.coerceAtLeast(0)
            artifactT1SeriesJson = heroDataResponse.artifactT1SeriesJson.ifBlank { "{}" }
            premiumUntilMs = heroDataResponse.premiumUntilMs
            premiumActive = heroDataResponse.premiumActive
            // Число слотов инвентаря зависит от премиума.
            inventory.itemSlots = InventoryCapacity.slotsForPremium(premiumActive)
            combatWeaponDamage = heroDataResponse.combatWeaponDamage
            combatReloadSec = heroDataResponse.combatReloadSec
            combatWeaponRange = heroDataResponse.combatWeaponRange
            combatFireRateSec = heroDataResponse.combatFireRateSec
            combatAccuracy = heroDataResponse.combatAccuracy
            combatCritChance = heroDataResponse.combatCritChance
            combatCritMultiplier = heroDataResponse.combatCritMultiplier
            combatThickSkin = heroDataResponse.combatThickSkin
            combatWalkSpeed = heroDataResponse.combatWalkSpeed
            combatRunSpeed = heroDataResponse.combatRunSpeed
            levelRewardsClaimed.clear()
            heroDataResponse.levelRewardsClaimed.forEach { levelRewardsClaimed.add(it.toInt()) }
            achievements.clear()
            heroDataResponse.achievements.forEach { achievements.add(it) }
            skills.clear()
            skills.addAll(heroDataResponse.skills)
            inventory.fastUseSlots = Hero.Inventory.fastUseSlotsForSkills(skills)
            // The range bonus is rebuilt from zero on each apply, so skills no longer held drop
            // out; for example, skills 44 and 46 give 60.
            weaponRangeBonus = 0
            if (skills.contains(44)) weaponRangeBonus += 10
            if (skills.contains(45)) weaponRangeBonus += 30
            if (skills.contains(46)) weaponRangeBonus += 50
            if (skills.contains(67)) weaponRangeBonus += 12
            if (skills.contains(68)) weaponRangeBonus += 18
            // Каждая коллекция квестов заполняется в собственном try, чтобы сбой
            // не обрывал весь applyHeroData.
            try {
                quests.clear()
                heroDataResponse.quests.forEach { quests.add(it.id) }
            } catch (t: Throwable) { t.printStackTrace() }
            try {
                oneTimeQuestsDone.clear()
                heroDataResponse.oneTimeQuestsDone.forEach { oneTimeQuestsDone.add(it.toInt()) }
            } catch (t: Throwable) { t.printStackTrace() }
        }
        // Остатки лимитированных товаров доната из ответа сервера.
        syncDonateLimitedMaskhalatRemaining(heroDataResponse.donateLimitedMaskhalatRemaining)
        syncDonateLimitedSvuMumiaRemaining(heroDataResponse.donateLimitedMosinka9mayRemaining)
        // HUD refreshes run after all fields are set, and only for HUD parts that exist.
        hud?.pdaDialog?.refreshDonateLimitedStockBadges()
        hud?.mzaDialog?.refreshBackground()
        hud?.pdaDialog?.refreshDonateBalance()
        hud?.inventory?.refreshMoneyDonatHeader()
        hud?.pdaDialog?.refreshSkillsPageExternal()
        hud?.setUpFastUseBlock()
        heroDataApplyVersion++
    }

    fun getPing(): Int = connection.getPing()

    /**
     * The call does not run here: it is appended to appContext.contextCalls and runs whenever that
     * list is processed, so callers get results only through their own callbacks.
     */
    fun contextCall(call: () -> Unit) {
        appContext.contextCalls.add(call)
    }
}
