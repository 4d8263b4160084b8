package com.belvofen.pzocore.game

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.OrthographicCamera
import com.badlogic.gdx.math.Vector3
import com.badlogic.gdx.scenes.scene2d.ui.Skin
import com.belvofen.pzocore.AppListener
import com.belvofen.pzocore.connection.Connection
import com.belvofen.pzocore.entities.Hero
import com.belvofen.pzocore.entities.MapObject
import com.belvofen.pzocore.map.Map
import com.belvofen.pzocore.map.PlayerVisionFog
import com.belvofen.pzocore.mapobjects.units.Npc
import com.belvofen.pzocore.mapobjects.units.Player
import com.belvofen.pzocore.processors.ObjectDistanceProcessor
import com.belvofen.pzocore.processors.RemoteObjectProcessor
import com.belvofen.pzocore.ui.hud.Hud
import com.belvofen.pzoprotocol.postal.GetMailboxResponseBin
import com.belvofen.pzoresources.items.Impl
import java.util.concurrent.ConcurrentLinkedQueue
import kotlin.random.Random

class GameState : AppListener {
    lateinit var skin: Skin
    private var worldCamera: OrthographicCamera? = null
    var hero: Hero? = null
    var hud: Hud? = null
    var worldstate: Time? = null
    var clientMap: Map? = null

    /**
     * Клиентский FOV-туман для проверки видимости объектов и точек.
     */
    var clientVisionFog: PlayerVisionFog? = null
    private var playerVisionOverlayEnabled = false
    private var playerLosVisibilityEnabled = false

    var clientPseudo3dEnabled = false

    var clientGroundShadowsEnabled = false

    /** Временный вектор для проверки точки звука во frustum камеры (z = 0). */
    private val tempWorldAudioFrustumCheck = Vector3()

    /**
     * True when either LOS visibility or the overlay is on, so turning on just one of them is
     * enough.
     */
    val playerVisionFogEnabled: Boolean
        get() = getPlayerLosVisibilityEnabled() || getPlayerVisionOverlayEnabled()

    /** Включает или выключает одновременно LOS-видимость и оверлей. */
    fun setPlayerVisionFogEnabled(value: Boolean) {
        playerLosVisibilityEnabled = value
        playerVisionOverlayEnabled = value
    }

    val isPlayerLosOrOverlayActive: Boolean
        get() = getPlayerLosVisibilityEnabled() || getPlayerVisionOverlayEnabled()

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
        // Combat effects are only culled when LOS mode is on and a fog exists, otherwise every
        // point passes.
        if (!getPlayerLosVisibilityEnabled()) return true
        val f = clientVisionFog ?: return true
        return f.isWorldPointInUnitVision(worldX, worldY)
    }

    /**
     * Рисовать ли спрайт объекта в мире: в LOS-режиме свой игрок и NPC рисуются всегда,
     * остальные — только в зоне видимости.
     */
    fun shouldDrawMapObjectSprite(mo: MapObject): Boolean {
        if (!getPlayerLosVisibilityEnabled()) return true
        val myId = hero?.playerId
        // The local player is always drawn, because this client's hero must stay visible in LOS
        // mode.
        if (mo is Player && myId != null && mo.id == myId) return true
        // NPCs are always drawn, and mapObjectSpriteAlpha fades them to 0.58 when they are out of
        // view.
        if (mo is Npc) return true
        return isMapObjectVisibleInVisionCone(mo)
    }

    /**
     * Альфа спрайта в LOS-режиме: NPC вне зоны видимости полупрозрачны, остальное непрозрачно.
     */
    fun mapObjectSpriteAlpha(mo: MapObject): Float {
        if (!getPlayerLosVisibilityEnabled()) return 1f
        if (isMapObjectVisibleInVisionCone(mo)) return 1f
        if (mo is Npc) return 0.58f
        return 1f
    }

    /**
     * Виден ли объект: подчиняющиеся конусу — по зоне видимости юнита, аномалии — по освещённости точки.
     */
    fun isMapObjectVisibleInVisionCone(mo: MapObject): Boolean {
        if (!getPlayerLosVisibilityEnabled()) return true
        val myId = hero?.playerId
        if (mo is Player && myId != null && mo.id == myId) return true
        // With no fog every object counts as visible.
        val f = clientVisionFog ?: return true
        // Objects under the cone need the unit's vision, anomalies only need the point to be lit,
        // and every other object is always visible.
        return when {
            mo.subjectToPlayerVisionCone -> f.isWorldPointInUnitVision(mo.x, mo.y)
            isAnomalyMapObject(mo) -> f.isWorldPointLit(mo.x, mo.y)
            else -> true
        }
    }

    /**
     * Anomalies are recognised by package prefix, so a class moved out of that package stops using
     * the lit-point test.
     */
    private fun isAnomalyMapObject(mo: MapObject): Boolean =
        mo.javaClass.name.startsWith("com.belvofen.pzocore.mapobjects.anomalies.")

    /**
     * Слышен ли звук в точке: в LOS-режиме точка должна быть в зоне видимости юнита,
     * и в любом случае — в кадре камеры.
     */
    fun isWorldPointVisibleForRemotePlayerSound(worldX: Float, worldY: Float): Boolean {
        val f = clientVisionFog
        // A missing fog does not block the sound even in LOS mode.
        if (getPlayerLosVisibilityEnabled() && f != null && !f.isWorldPointInUnitVision(worldX, worldY)) return false
        // With no world camera only the LOS check applies, so any point that passes it counts as
        // audible.
        val camera = worldCamera ?: return true
        // The NaN and infinity check comes before the frustum test so a bad coordinate is reported
        // as not audible.
        if (worldX.isNaN() || worldX.isInfinite() || worldY.isNaN() || worldY.isInfinite()) return false
        tempWorldAudioFrustumCheck.set(worldX, worldY, 0f)
        return camera.frustum.pointInFrustum(tempWorldAudioFrustumCheck)
    }

    val activeLocalControllers: kotlin.collections.Map<Int, MapObject>
        get() = objectDistanceProcessor.activeLocalControllers

    val nearbyObject: MapObject?
        get() = objectDistanceProcessor.nearby

    val remoteControllers: kotlin.collections.Map<Int, MapObject>
        get() = remoteObjectProcessor.activeRemoteControllers

    fun getLocalObjectsInRadius(x: Float, y: Float, radius: Float): Collection<MapObject> {
        return objectDistanceProcessor.getLocalObjectsInRadius(x, y, radius)
    }

    val objectDistanceProcessor: ObjectDistanceProcessor
    val remoteObjectProcessor: RemoteObjectProcessor

    /** ID квеста, отслеживаемого на HUD. */
    var hudTrackedQuestId: Int = 0

    @Volatile private var donateLimitedSvuMumiaRemaining: Int = 0
    fun getDonateLimitedSvuMumiaRemaining(): Int = donateLimitedSvuMumiaRemaining

    fun syncDonateLimitedSvuMumiaRemaining(remaining: Int) {
        // The server value is clamped to the range 0..10.
        donateLimitedSvuMumiaRemaining = remaining.coerceIn(0, 10)
        hud?.pdaDialog?.refreshDonateLimitedStockBadges()
    }

    /** Остаток ограниченных донат-товаров по коду. */
    private val donateLimitedRemainingByCode: MutableMap<String, Int> = HashMap()

    /**
     * Returns the live map, not a copy, so a caller's changes alter the stored counts.
     */
    fun getDonateLimitedRemainingByCode(): MutableMap<String, Int> = donateLimitedRemainingByCode

    fun syncDonateLimitedRemaining(code: String, remaining: Int) {
        // Negative counts are stored as 0, and a code that was never synced has no entry in the
        // map.
        donateLimitedRemainingByCode[code] = remaining.coerceAtLeast(0)
        hud?.pdaDialog?.refreshDonateLimitedStockBadges()
    }

    /** Всегда сохраняет 0: маскхалат больше не продаётся. */
    @Deprecated("Maskhalat removed from donate shop")
    fun syncDonateLimitedMaskhalatRemaining(remaining: Int) {
        // Clamping into the range 0..0 always stores 0, whatever the server sends.
        donateLimitedMaskhalatRemaining = remaining.coerceIn(0, 0)
    }

    @Volatile var donateLimitedMaskhalatRemaining: Int = 0
        private set

    @Volatile var mailboxEntries: List<MailboxEntryUi> = emptyList()
    @Volatile var mailboxSnapshotVersion: Int = 0
        private set

    /** Есть ли непрочитанная входящая почта. */
    fun hasUnreadIncomingMail(): Boolean =
        mailboxEntries.any { ui -> !ui.read && !ui.outgoing }

    /** Пока false — иконка КПК мигает, если [hasUnreadIncomingMail]. */
    @Volatile var suppressPostalHudBlink: Boolean = false

    fun applyMailboxSnapshot(resp: GetMailboxResponseBin) {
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
        // The version is bumped on every snapshot, even one with identical content, so watchers
        // can detect a refresh.
        mailboxSnapshotVersion++
        if (!hasUnreadIncomingMail()) suppressPostalHudBlink = false
    }

    val floatingNumbers = ArrayList<FloatingNumber>()

    /** Последний показанный HP по id объекта. */
    private val lastLifeCache = HashMap<Int, Float>()

    fun getLastLifeCache(): HashMap<Int, Float> = lastLifeCache

    /** Сообщение в попап над героем, если контейнер пуст (случайная фраза). */
    fun addEmptyContainerMessage() {
        val h = hero ?: return
        // The popup is anchored to the hero's player object from the remote object processor, and
        // nothing is shown if that object is missing or not a Player.
        val lp = remoteObjectProcessor.getObject(h.playerId) as? Player ?: return
        val t = emptyContainerPhrases.random()
        // The text starts 52 units above the player's top with upward speed 5..8 and lasts 2.8 s.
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

    private val emptyContainerPhrases: List<String>

    fun addFloatingText(x: Float, y: Float, text: String, color: Color, ttl: Float = 1.15f, vy: Float = -1f) {
        // A negative vy asks for a random start speed in the range 16..28, the same range
        // addFloatingNumber uses.
        val startVy = if (vy < 0f) Random.nextFloat() * 12f + 16f else vy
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
        // The index only advances when nothing is removed, so the element that shifts into slot i
        // is not skipped.
        var i = 0
        while (i < floatingNumbers.size) {
            val n = floatingNumbers[i]
            n.ttl -= delta
            n.y += n.vy * delta
            // Upward speed falls by 22 per second, e.g. vy 16 becomes 0 after about 0.73 s, then
            // the text drifts back down.
            n.vy -= 22f * delta
            if (n.ttl <= 0f) {
                floatingNumbers.removeAt(i)
                continue
            }
            i++
        }
    }

    fun getConnection(): Connection = connection
    var weatherState: WeatherState

    var pendingKickBanMessage: String? = null
    var pendingTwinWarningMessage: String? = null

    var halloweenStateListener: ((Boolean) -> Unit)? = null
    var halloweenOpen: Boolean? = null
    var onHalloweenStateChanged: (() -> Unit)? = null
    var heroReloadCastStartedAtMs = 0L

    /**
     * Если магазин вырос, а игрок всё ещё в состоянии перезарядки, переводит его в IDLE —
     * кроме случая, когда с начала перезарядки прошло меньше 90% её времени.
     */
    fun tryUnstickHeroReloadAfterMagazineIncreased(prevMag: Int?, newMag: Int?) {
        // Only a magazine that became positive and grew counts as a finished reload, and an
        // unknown previous size counts as growth.
        if (newMag == null || newMag <= 0) return
        if (prevMag != null && newMag <= prevMag) return
        val h = hero ?: return
        val lp = remoteObjectProcessor.getObject(h.playerId) as? Player ?: return
        if (lp.currentState !is Player.State.Reloading) return
        val activeGun: Impl.Weapon = h.inventory.activeGun ?: return
        // The template reload time is floored at 0.1 s before any modifiers are applied.
        val effectiveReloadSec = h.effectiveReloadSec(activeGun.template.perezaradka.coerceAtLeast(0.1f))
        val startedAt = heroReloadCastStartedAtMs
        // Leaves the reload alone until at least 90% of its effective time has passed, e.g. a 2 s
        // reload is not cleared before 1800 ms. A start time of 0 skips this wait.
        if (startedAt > 0L && System.currentTimeMillis() - startedAt < (effectiveReloadSec * 1000f * 0.9f).toLong()) return
        lp.setState(Player.State.IDLE)
    }

    @Volatile var heroDataApplyVersion = 0
        private set

    private val connection: Connection
    val syncMapObjectsQueue = ConcurrentLinkedQueue<Sync>()

    /**
     * Кладёт sync в очередь; при переполнении вытесняет до 32 старых некритичных записей,
     * критичные sync добавляются всегда.
     */
    fun offerSync(sync: Sync) {
        val q = syncMapObjectsQueue
        // Fast path: below 12000 queued entries every sync is accepted without touching older
        // ones.
        if (q.size < 12000) {
            q.add(sync)
            return
        }
        // A critical sync is appended even when the queue is over its cap, so the queue can grow
        // past 12000 through critical entries alone.
        if (isCriticalSync(sync)) {
            q.add(sync)
            return
        }
        var i = 0
        // Evicts at most 32 entries per call from the head of the queue, so one offer never drains
        // a large share of the backlog.
        while (q.size >= 12000 && i < 32) {
            val old = q.poll() ?: break
            i++
            if (isCriticalSync(old)) {
                // A critical entry polled from the head is put back at the tail and eviction
                // stops, which reorders it behind newer entries but never drops it.
                q.add(old)
                break
            }
        }
        // A non-critical sync is dropped when eviction hit the 32 limit or a critical head before
        // the size fell under 12000.
        if (isCriticalSync(sync) || q.size < 12000) {
            q.add(sync)
        }
    }

    class Sync(
        val id: Int,
        val nonce: Int,
        val fields: HashMap<Int, Any?>,
        var retries: Int = 0,
    )

}
