package com.belvofen.pzocore.game

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.OrthographicCamera
import com.badlogic.gdx.graphics.g2d.TextureRegion
import com.badlogic.gdx.graphics.glutils.FrameBuffer
import com.badlogic.gdx.math.Vector3
import com.badlogic.gdx.scenes.scene2d.ui.Skin
import com.badlogic.gdx.utils.Array
import com.belvofen.pzocore.AppContext
import com.belvofen.pzocore.AppListener
import com.belvofen.pzocore.connection.Connection
import com.belvofen.pzocore.entities.Exchange
import com.belvofen.pzocore.entities.Hero
import com.belvofen.pzocore.handlers.HandlersRouter
import com.belvofen.pzocore.importers.ResourceLoader
import com.belvofen.pzocore.importers.TileMediaData
import com.belvofen.pzocore.localization.ClientLocale
import com.belvofen.pzocore.map.Map
import com.belvofen.pzocore.map.PlayerVisionFog
import com.belvofen.pzocore.processors.ObjectDistanceProcessor
import com.belvofen.pzocore.processors.RemoteObjectProcessor
import com.belvofen.pzocore.screens.CombatScreenFeedback
import com.belvofen.pzocore.screens.RecoilCameraShake
import com.belvofen.pzocore.screens.ScreenManager
import com.belvofen.pzocore.ui.dialogs.gear.GearExchangeProgress
import com.belvofen.pzocore.ui.hud.Hud
import com.belvofen.pzoprotocol.GetPlayerInfoResponseBin
import com.belvofen.pzoprotocol.items.InjectorCraftResponseBin
import com.belvofen.pzoprotocol.items.JunkDismantleResponseBin
import com.belvofen.pzoprotocol.rewards.PickAmmoRewardResponseBin
import com.belvofen.pzoresources.PzoMap
import com.belvofen.pzoresources.PzoObject
import com.belvofen.pzoresources.items.Impl
import java.util.ArrayDeque
import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.ConcurrentLinkedQueue

class GameState(private val appContext: AppContext) : AppListener {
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
     * retries is the only mutable field, so a Sync can be requeued with a higher count while id,
     * nonce and fields stay unchanged.
     */
    class Sync(val id: Int, val nonce: Int, val fields: HashMap<Int, Any>, var retries: Int = 0)

    private companion object {
        /**
         * ConcurrentLinkedQueue has no capacity bound of its own, so this cap only holds where
         * callers check it. Its size() walks the whole queue rather than reading a counter.
         */
        const val MAX_SYNC_QUEUE_SIZE = 12000
        /**
         * An alpha in the 0..1 range, so 0.58 draws such NPCs at a little over half opacity.
         */
        const val NPC_OUTSIDE_VISION_CONE_ALPHA = 0.58f
        const val BLOOD_SPLATTER_OTHER_VICTIM_CAP = 2
    }

    enum class ChatChannel { GLOBAL, LOCAL, FACTION, SQUAD }

    lateinit var skin: Skin

    var tileMap: TileMediaData? = null
    var worldCamera: OrthographicCamera? = null

    private var hud: Hud? = null
    private var hero: Hero? = null
    @Volatile
    private var heroDataApplyVersion = 0
    private var heroReloadCastStartedAtMs = 0L
    @Volatile
    private var hunterBuffEndLocalMs = 0L

    private var worldstate: Time? = null
    private var weatherState = WeatherState()
    /**
     * This queue and the other ConcurrentLinkedQueue pools below can be filled and drained from
     * different threads without external locking.
     */
    private val syncMapObjectsQueue = ConcurrentLinkedQueue<Sync>()
    private var exchange: Exchange? = null

    private var exchangeRequestPending = false
    private var exchangeOpenPending = false
    private var exchangeUiDirty = false
    private var exchangeRequestId = 0
    private var exchangeRequestPlayerName = ""
    /**
     * -1 is the starting value for the player-id fields here and in squadInviteFromPlayerId,
     * factionInviteFromPlayerId and viewedPlayerId.
     */
    private var squadLeaderId = -1
    private val squadMemberIds: MutableSet<Int> = linkedSetOf()
    private var squadInviteFromPlayerId = -1
    private var squadInviteFromName = ""
    private var squadInvitePending = false
    private var needOpenExchangeDialog = false
    private var inSynthesisZone: Boolean = false

    private var inStanokZone = false

    private var inWorkbenchZone = false
    private var inEgerGroupVisitZone = false
    private var inEternalFireQuestZone = false
    private var inPodvalEntranceZone = false
    private var shustriyCorpseLootActive = false
    private var egerCorpseInspectActive = false
    private var egerCorpseHintWorldX = 0f
    private var egerCorpseHintWorldY = 0f
    private var emissionPhase = 0
    private var lastEmissionPhase = 0
    private var emissionHasShelter = false
    private var emissionShelterX = 0f
    private var emissionShelterY = 0f
    private var emissionPreThunderPlayed = false
    private var emissionPreWarningShown = false
    /**
     * Starts true, unlike the other emission flags, which start false or zero.
     */
    private var emissionInShelter = true
    private var lastNonEmptyWorldStashId = 0
    private var currentWorldStashId = 0
    private var lastOpenStashNpcId = 0

    private var pendingAmmoRewardResult: PickAmmoRewardResponseBin? = null
    private var pendingInjectorCraftResult: InjectorCraftResponseBin? = null
    private var pendingJunkDismantleResult: JunkDismantleResponseBin? = null

    private var pendingTwinWarningMessage: String? = null

    private var pendingKickBanMessage: String? = null

    private var pendingHudMessage: String? = null

    private var factoryBaseUi: FactoryBaseUiState? = null
    private var forceMapStaticRebuild = false
    private var fortZonePdaNeedsRefresh = false
    private var gearExchangeUiRevision = 0

    @Volatile
    private var arenaMatchActive = false
    @Volatile
    private var arenaSecRemaining = 0f
    @Volatile
    private var arenaSecSyncedAtMs = 0L
    private var blessingOfferRoundId = 0
    private var chatDialogVisible = false
    private var openChatChannel: ChatChannel? = null
    private var drunkCameraPhase = 0f

    private var halloweenOpen: Boolean? = null
    private var halloweenStateListener: ((Boolean) -> Unit)? = null
    private var onHalloweenStateChanged: (() -> Unit)? = null

    private var viewedPlayerInfo: GetPlayerInfoResponseBin? = null
    private var viewedPlayerId = -1

    /**
     * The getter ANDs the stored flag with the map check. Setting true on the bar or angar map
     * still reads back false, and the stored value returns once the map changes.
     */
    var playerVisionOverlayEnabled: Boolean = true
        get() = field && !visionAlwaysOffForCurrentMap()

    /**
     * Same rule as playerVisionOverlayEnabled. The stored value is kept, but reads report false on
     * the bar and angar maps.
     */
    var playerLosVisibilityEnabled: Boolean = true
        get() = field && !visionAlwaysOffForCurrentMap()

    private var clientPseudo3dEnabled: Boolean = true

    private var clientGroundShadowsEnabled: Boolean = true

    // На картах бара и ангара обзор игрока всегда выключен.
    private fun visionAlwaysOffForCurrentMap(): Boolean =
        currentMapId == "bar" || currentMapId == "angar"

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

    private val connection = Connection()

    var map: PzoMap? = null
    private var clientMap: Map? = null
    private var clientVisionFog: PlayerVisionFog? = null
    private val tempWorldAudioFrustumCheck = Vector3()

    private val objectDistanceProcessor = ObjectDistanceProcessor()

    private val remoteObjectProcessor = RemoteObjectProcessor()

    @Volatile
    private var donateLimitedSvuMumiaRemaining = 10
    @Volatile
    private var donateLimitedMaskhalatRemaining = 0
    private val donateLimitedRemainingByCode = mutableMapOf<String, Int>()

    private val fortSiteUi = mutableMapOf<Int, SwampFortUiState>()
    private val lastFortFlagVariantBySite = mutableMapOf<Int, String>()
    /**
     * Three slots, each starting as an empty string until a variant is stored.
     */
    private val lastFactoryRegularVariant = kotlin.Array(3) { "" }
    /**
     * Six slots, all null until a colour code is assigned.
     */
    private val factionTagColorCodes = arrayOfNulls<String>(6)
    private var factionListUi: FactionListSnapshot? = null
    private var factionListPdaNeedsRefresh = false
    private var factionMyDialogNeedsRefresh = false
    private var factionMyFactionId = 0
    private var factionMyIsLeader = false
    private var factionMyIsDeputy = false
    private var factionMyMemberCount = 0
    private var factionMyMembersCsv = ""
    private var factionMyWarsCsv = ""
    private var factionMyLeaderName = ""
    /**
     * Starting maximum of 50 members, used until another value is stored.
     */
    private var factionMyMaxMembers = 50
    private var factionMyMembersDetailLines = ""
    private var factionPeaceOfferFromFactionId = 0
    private var factionInvitePending = false
    private var factionInviteFactionId = 0
    private var factionInviteFromName = ""
    private var factionInviteFromPlayerId = -1
    private var factionInviteFactionName = ""
    /**
     * 50 is the initial capacity of java.util.ArrayDeque, not a limit. The deque grows when more
     * lines are added, so any history cap must be enforced where lines are pushed.
     */
    private val factionChatLines = ArrayDeque<FactionChatLine>(50)
    private val globalChatLines = ArrayDeque<ChatLine>(50)
    private val localChatLines = ArrayDeque<ChatLine>(50)
    private val squadChatLines = ArrayDeque<ChatLine>(50)
    private var factionChatUiDirty = false
    private var globalChatUnread = false
    private var localChatUnread = false
    private var globalChatUiDirty = false
    private var localChatUiDirty = false
    private var factionChatUnread = false
    private var squadChatUiDirty = false
    private var squadChatUnread = false
    private var factionWarPollLastMs = 0L
    private var factionClanQuestOfferedKind = 0
    private var factionClanQuestOfferedTarget = 0
    private var factionClanQuestActiveKind = 0
    private var factionClanQuestActiveTarget = 0
    private var factionClanQuestProgress = 0
    private var factionClanQuestNextRotateAtMs = 0L
    private var factionClanQuestFortsOwned = 0
    private var factionClanQuestPatchLocked = 0
    private var factionClanQuestPdaNeedsRefresh = false
    @Volatile
    private var mailboxSnapshotVersion = 0
    @Volatile
    private var suppressPostalHudBlink = false

    @Volatile
    private var boundItemIds: Set<Int> = emptySet()

    private var mglaDrops = 0
    private var mglaMax = 1
    private var mglaResetAtMs = 0L

    private var hudTrackedQuestId: Int = -1

    private var activeWorldStashText: String? = null
    private var activeWorldStashExpireAtMs: Long = 0L

    private var staticObjectsLoaded: Boolean = false
    private var dynamicObjectsLoaded: Boolean = false
    /**
     * Starts as "map", which is neither "bar" nor "angar", so vision is not forced off before a
     * map id is set.
     */
    private var currentMapId: String = "map"

    private var staticObjects: HashMap<String, PzoObject> = hashMapOf()

    private var dynamicObjects: HashMap<String, PzoObject> = hashMapOf()
    private var buildingEntranceDoors: List<FloatArray> = emptyList()

    private var minimapRegion: TextureRegion? = null
    private var minimapRegionRaw: TextureRegion? = null
    private var minimapFbo: FrameBuffer? = null
    private var minimapWorldWidth: Int = 0
    private var minimapWorldHeight: Int = 0
    private var minimapOriginWorldX: Int = 0
    private var minimapOriginWorldY: Int = 0
    /**
     * The minimap downscale starts at 4. The world size and origin fields start at 0 until a
     * minimap is built.
     */
    private var minimapDownscale: Int = 4
    /**
     * ScreenManager receives this while GameState is still being constructed. Properties declared
     * below this line, such as responseHandler, the stash arrays and the effect pools, are not yet
     * initialized at that point, so its constructor must not read them.
     */
    private val screenManager = ScreenManager(appContext, this)

    @Volatile private var mailboxEntries: List<MailboxEntryUi> = emptyList()

    private val gearExchangeProgress = GearExchangeProgress()
    private val hudPopups = ConcurrentLinkedQueue<HudPopup>()

    // Мировые координаты подсказок зон верстака, станка и Вечного огня.
    private var workbenchHintWorldX = 8270f
    private var workbenchHintWorldY = 7490f
    private var stanokHintWorldX = 7956f
    private var stanokHintWorldY = 7505f

    private var eternalFireHintWorldX = 11483f
    private var eternalFireHintWorldY = 7405f

    /**
     * The podval entrance hint has no preset position and stays at 0,0 until assigned.
     */
    private var podvalEntranceHintWorldX = 0f
    private var podvalEntranceHintWorldY = 0f

    private var questPointerActive = false
    private var questPointerX = 0f
    private var questPointerY = 0f

    private var questPointerStatus = ""

    private var emissionSecRemaining: Float = 0f
    private var emissionPhaseShakeBurst: Pair<Float, Float>? = null

    private val recoilCameraShake = RecoilCameraShake()

    private val combatScreenFeedback = CombatScreenFeedback()

    /**
     * 10 is an initial capacity only. The list grows past it if more markers are added.
     */
    private val aimHitMarkers = ArrayList<AimHitMarker>(10)

    /**
     * HandlersRouter also receives this mid-construction. Anything declared after this line is
     * still unset when its constructor runs.
     */
    private val responseHandler = HandlersRouter(this)

    private val personalStashItems = Array<Impl>()
    private var personalStashMaxSlots = 100
    private var personalStashChannel = 1
    private val currentWorldStashItems = Array<Impl>()

    @Volatile
    private var tournamentActive = false
    @Volatile
    private var tournamentKind = 0
    @Volatile
    private var tournamentMyScore = 0
    @Volatile
    private var tournamentStartedAtMs = 0L
    @Volatile
    private var tournamentTargetCount = 0
    @Volatile
    private var tournamentTargetCode = ""
    @Volatile
    private var tournamentTargetTitle = ""
    @Volatile
    private var tournamentLeaderboard: List<Pair<String, Int>> = emptyList()

    private val floatingNumbers = ArrayList<FloatingNumber>()
    private val lastLifeCache = HashMap<Int, Float>()

    private val messagesPool = ConcurrentLinkedQueue<MapObjectMessage>()
    private val bulletsPool = ConcurrentLinkedQueue<Bullet>()
    private val casingsPool = ConcurrentLinkedQueue<Casing>()
    private val hitSparksPool = ConcurrentLinkedQueue<HitSpark>()
    private val bloodDropsPool = ConcurrentLinkedQueue<BloodDrop>()
    /**
     * Dedicated monitor object next to bloodSplatterOtherVictims, which is a plain ArrayList and
     * is not safe for concurrent access by itself.
     */
    private val bloodSplatterLock = Any()
    /**
     * The initial capacity of 4 is only a sizing hint. The list can grow past
     * BLOOD_SPLATTER_OTHER_VICTIM_CAP unless code that adds to it enforces the cap.
     */
    private val bloodSplatterOtherVictims = ArrayList<Int>(4)

    /**
     * Property initializers run before this block, in declaration order. The listener is assigned
     * last, so AppContext only reaches this instance once every field exists.
     */
    init {
        ClientLocale.ensureLoaded()
        // A failure while resetting the texture cache is swallowed, so construction still finishes
        // and the listener is still registered.
        runCatching { ResourceLoader.resetTextureCache() }
        appContext.listener = this
    }
}
