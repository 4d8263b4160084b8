package com.belvofen.pzocore.game

import com.badlogic.gdx.graphics.g2d.TextureRegion
import com.badlogic.gdx.utils.Array
import com.belvofen.pzocore.AppListener
import com.belvofen.pzocore.connection.Connection
import com.belvofen.pzocore.entities.Hero
import com.belvofen.pzocore.handlers.HandlersRouter
import com.belvofen.pzocore.importers.TileMediaData
import com.belvofen.pzocore.screens.CombatScreenFeedback
import com.belvofen.pzocore.screens.RecoilCameraShake
import com.belvofen.pzocore.screens.ScreenManager
import com.belvofen.pzocore.ui.dialogs.gear.GearExchangeProgress
import com.belvofen.pzoprotocol.GetHeroDataRequestBin
import com.belvofen.pzoprotocol.items.InjectorCraftResponseBin
import com.belvofen.pzoprotocol.items.JunkDismantleResponseBin
import com.belvofen.pzoprotocol.rewards.PickAmmoRewardResponseBin
import com.belvofen.pzoresources.PzoMap
import com.belvofen.pzoresources.PzoObject
import com.belvofen.pzoresources.items.Impl
import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.ConcurrentLinkedQueue

import kotlin.Pair

class GameState(private val connection: Connection?) : AppListener {
    var map: PzoMap? = null
    var staticObjects = HashMap<String, PzoObject>()
    var dynamicObjects = HashMap<String, PzoObject>()
    var egerCorpseInspectActive = false
    var egerCorpseHintWorldX = 0f
    var egerCorpseHintWorldY = 0f
    var shustriyCorpseLootActive = false
    var podvalEntranceHintWorldX = 0f
    var podvalEntranceHintWorldY = 0f
    var buildingEntranceDoors: List<FloatArray> = emptyList()
    var lastOpenStashNpcId = 0
    var pendingInjectorCraftResult: InjectorCraftResponseBin? = null
    var staticObjectsLoaded = false
    var dynamicObjectsLoaded = false

    var tileMap: TileMediaData? = null
    var currentMapId: String = "map"
    /**
     * Concurrent queue so popups can be enqueued from threads other than the one that drains it.
     */
    val hudPopups = ConcurrentLinkedQueue<HudPopup>()
    var workbenchHintWorldX = 0f
    var workbenchHintWorldY = 0f
    var stanokHintWorldX = 0f
    var stanokHintWorldY = 0f
    var eternalFireHintWorldX = 0f
    var eternalFireHintWorldY = 0f
    var emissionPhase = 0
    var lastEmissionPhase = 0
    var inEternalFireQuestZone = false
    var inEgerGroupVisitZone = false
    var inPodvalEntranceZone = false
    var forceMapStaticRebuild = false

    var questPointerStatus: String = ""
    var questPointerActive: Boolean = false
    var questPointerX: Float = 0f
    var questPointerY: Float = 0f
    var emissionPreWarningShown = false
    var emissionSecRemaining = 0f
    /**
     * Nullable pair; null means no shake burst is pending for the current emission phase.
     */
    var emissionPhaseShakeBurst: Pair<Float, Float>? = null
    var emissionPreThunderPlayed = false
    val screenManager = ScreenManager()
    val recoilCameraShake = RecoilCameraShake()
    val combatScreenFeedback = CombatScreenFeedback()
    val aimHitMarkers: ArrayList<AimHitMarker> = ArrayList()

    var drunkCameraPhase = 0f
    /** Жертвы без участия игрока: не больше двух разных, повторная жертва переносится в конец списка (с синхронизацией). */
    private val bloodSplatterLock = Any()
    private val bloodSplatterOtherVictims = ArrayList<Int>()
    /**
     * Blood is always shown when the local player is the victim or the shooter, or when no hero is
     * set yet. Other victims share a cap of two remembered ids: a known id is moved to the end and
     * allowed, a new id is added while fewer than two are held, otherwise refused.
     */
    fun shouldSpawnBloodSplatter(victimEntityId: Int, shooterEntityId: Int): Boolean {
        val h = hero ?: return true
        val mine = h.playerId
        if (victimEntityId == mine || shooterEntityId == mine) return true
        // Callers may come from more than one thread, so the list is read and reordered only under
        // bloodSplatterLock.
        synchronized(bloodSplatterLock) {
            val idx = bloodSplatterOtherVictims.indexOf(victimEntityId)
            if (idx >= 0) {
                bloodSplatterOtherVictims.removeAt(idx)
                bloodSplatterOtherVictims.add(victimEntityId)
                return true
            }
            if (bloodSplatterOtherVictims.size < 2) {
                bloodSplatterOtherVictims.add(victimEntityId)
                return true
            }
            // Entries are never evicted here, so once two other victims are held, every third
            // distinct victim is refused for the life of this object.
            return false
        }
    }
    var inStanokZone = false
    var inWorkbenchZone = false
    var inSynthesisZone = false

    // Эмиссия
    var emissionInShelter = false     // стоим в убежище
    var emissionHasShelter: Boolean = false
    var emissionShelterX: Float = 0f
    var emissionShelterY: Float = 0f

    var hero: Hero? = null
    val gearExchangeProgress = GearExchangeProgress()
    val responseHandler = HandlersRouter()
    // Флаг: нужно открыть диалог обмена.
    var needOpenExchangeDialog: Boolean = false

    /** Отложенные результаты серверных ответов разборки хлама и награды патронами. */
    var pendingJunkDismantleResult: JunkDismantleResponseBin? = null
    var pendingAmmoRewardResult: PickAmmoRewardResponseBin? = null

    /** Счётчик ревизий UI обмена снаряжением. */
    var gearExchangeUiRevision: Int = 0

    /** Отложенное сообщение для HUD. */
    var pendingHudMessage: String? = null

    // Персональный стеш: слоты и канал.
    var personalStashMaxSlots: Int = 0
    var personalStashChannel: Int = 0
    /**
     * libGDX Array kept as a single instance; contents are replaced in place rather than
     * reassigning the field.
     */
    val personalStashItems: Array<Impl> = Array()

    var minimapRegion: TextureRegion? = null
    var minimapRegionRaw: TextureRegion? = null
    var minimapOriginWorldX = 0
    var minimapOriginWorldY = 0
    var minimapWorldWidth = 0
    var minimapWorldHeight = 0
    // Во сколько раз миникарта уменьшена относительно мира.
    var minimapDownscale = 4

    /** ID текущего стеша в мире. */
    var currentWorldStashId = 0
    /**
     * Holds the last non-zero stash id so it stays known after currentWorldStashId is reset.
     */
    var lastNonEmptyWorldStashId = 0
    val currentWorldStashItems: Array<Impl> = Array()
    /** Время (мс), до которого показывается текст стеша. */
    var activeWorldStashExpireAtMs: Long = 0L

    var activeWorldStashText: String? = null

    /**
     * Only the map with id "map" uses a 7-row sector grid; every other map id gets 5 rows.
     */
    fun mapSectorGridRows(): Int = if (currentMapId == "map") 7 else 5

    // Тип клетки карты, в которую попадает точка (x, y), или null.
    fun getCellTypeByCoords(x: Float, y: Float): Int? {
        // Returns null until both the map and its tile media are loaded.
        val map = this.map ?: return null
        val tileMap = this.tileMap ?: return null
        // Linear scan over every cell; the first cell whose interior contains the point wins.
        // Bounds are strict, so a point lying exactly on a cell edge matches no cell and yields
        // null.
        for ((cell, type) in map.tileMap.tileMap) {
            // Cell (2, 3) with 32x32 cells spans x from 64 to 96 and y from 96 to 128.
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
        // Send failures are only printed, so a refresh request can be lost silently; with no
        // connection the call does nothing.
        try {
            connection?.send(GetHeroDataRequestBin())
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }
}
