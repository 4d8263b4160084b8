/*
 * Holds the local player's client-side state (currencies, experience, kill and quest counters,
 * inventory and combat modifiers) and turns player actions into protocol requests sent through the
 * Connection. Stat helpers derive reload time, fire rate, crit chance and vision range from the
 * active gun, the gloves and learned skill ids. Inventory methods change the local Inventory
 * before sending the matching request, and updateInventory later swaps in a whole new Inventory
 * and reports items that are new or have grown. tick(delta) must run every frame: it counts down
 * bolt and consumable timers and paces the MoveRequest and Idle packets that sendMoveInput and
 * stay set up. Mailbox requests are merged so that only one is in flight, and their replies are
 * handled on the render thread through Gdx.app.postRunnable.
 */
package com.belvofen.pzocore.entities

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.g2d.SpriteBatch
import com.badlogic.gdx.utils.Array
import com.badlogic.gdx.utils.TimeUtils
import com.belvofen.binco.BincoInterface
import com.belvofen.pzocore.connection.Connection
import com.belvofen.pzocore.game.GameState
import com.belvofen.pzocore.localization.tr
import com.belvofen.pzocore.mapobjects.Bonfire
import com.belvofen.pzocore.mapobjects.units.Player
import com.belvofen.pzocore.mapobjects.units.Terminal
import com.belvofen.pzocore.ui.drawers.Drawers
import com.belvofen.pzocore.utils.ItemWeight
import com.belvofen.pzocore.utils.Sounds
import com.belvofen.pzocore.utils.WeaponStatsUi
import com.belvofen.pzoprotocol.chat.BesideChatMessageRequestBin
import com.belvofen.pzoprotocol.chat.GlobalChatHistoryRequestBin
import com.belvofen.pzoprotocol.chat.GlobalChatMessageRequestBin
import com.belvofen.pzoprotocol.chat.OnWriteChatMessageRequestBin
import com.belvofen.pzoprotocol.clans.CreateNewClanRequestBin
import com.belvofen.pzoprotocol.faction.FactionChatMessageRequestBin
import com.belvofen.pzoprotocol.items.ArtifactChargeRequestBin
import com.belvofen.pzoprotocol.items.ArtifactSynthesisRequestBin
import com.belvofen.pzoprotocol.items.BonfireCookRequestBin
import com.belvofen.pzoprotocol.items.BuyArmorExchangeRequestBin
import com.belvofen.pzoprotocol.items.BuyItemRequestBin
import com.belvofen.pzoprotocol.items.BuyRepaItemRequestBin
import com.belvofen.pzoprotocol.items.BuyWeaponExchangeRequestBin
import com.belvofen.pzoprotocol.items.ContainerPourRequestBin
import com.belvofen.pzoprotocol.items.ContainerPutArtifactRequestBin
import com.belvofen.pzoprotocol.items.ContainerTakeArtifactRequestBin
import com.belvofen.pzoprotocol.items.DestroyItemRequestBin
import com.belvofen.pzoprotocol.items.DropItemRequestBin
import com.belvofen.pzoprotocol.items.ExchangeOldPartsRequestBin
import com.belvofen.pzoprotocol.items.GearExchangeProgressRequestBin
import com.belvofen.pzoprotocol.items.GearExchangeRequestBin
import com.belvofen.pzoprotocol.items.InjectorCraftRequestBin
import com.belvofen.pzoprotocol.items.JunkDismantleRequestBin
import com.belvofen.pzoprotocol.items.ScanDetectorRequestBin
import com.belvofen.pzoprotocol.items.SellItemRequestBin
import com.belvofen.pzoprotocol.items.SplitItemRequestBin
import com.belvofen.pzoprotocol.items.TakeOffItemRequestBin
import com.belvofen.pzoprotocol.items.TerminalCodeRequestBin
import com.belvofen.pzoprotocol.items.UpItemRequestBin
import com.belvofen.pzoprotocol.items.UseItemToHimselfRequestBin
import com.belvofen.pzoprotocol.items.VssBlueprintCraftRequestBin
import com.belvofen.pzoprotocol.items.WeaponModifyRequestBin
import com.belvofen.pzoprotocol.items.WearItemRequestBin
import com.belvofen.pzoprotocol.moves.AttackBeginRequestBin
import com.belvofen.pzoprotocol.moves.AttackEndRequestBin
import com.belvofen.pzoprotocol.moves.DropBoltBeginRequestBin
import com.belvofen.pzoprotocol.moves.IdleRequestBin
import com.belvofen.pzoprotocol.moves.MoveRequestBin
import com.belvofen.pzoprotocol.moves.PlayGestureRequestBin
import com.belvofen.pzoprotocol.moves.ReloadRequestBin
import com.belvofen.pzoprotocol.moves.ShootAtTargetRequestBin
import com.belvofen.pzoprotocol.moves.SitRequestBin
import com.belvofen.pzoprotocol.moves.SwitchWeaponSlotRequestBin
import com.belvofen.pzoprotocol.postal.ClaimMailRequestBin
import com.belvofen.pzoprotocol.postal.ClaimMailResponseBin
import com.belvofen.pzoprotocol.postal.DeleteMailRequestBin
import com.belvofen.pzoprotocol.postal.DeleteMailResponseBin
import com.belvofen.pzoprotocol.postal.GetMailboxRequestBin
import com.belvofen.pzoprotocol.postal.GetMailboxResponseBin
import com.belvofen.pzoprotocol.postal.MarkMailReadRequestBin
import com.belvofen.pzoprotocol.postal.MarkMailReadResponseBin
import com.belvofen.pzoprotocol.postal.MessageToPlayerRequestBin
import com.belvofen.pzoprotocol.quests.AbandonQuestRequestBin
import com.belvofen.pzoprotocol.quests.EndQuestRequestBin
import com.belvofen.pzoprotocol.quests.EnterPodvalRequestBin
import com.belvofen.pzoprotocol.quests.RangerInspectCorpseRequestBin
import com.belvofen.pzoprotocol.quests.ShustriyLootRequestBin
import com.belvofen.pzoprotocol.quests.StartQuestRequestBin
import com.belvofen.pzoprotocol.rewards.BlessingPickRequestBin
import com.belvofen.pzoprotocol.rewards.DeadDecisionRequestBin
import com.belvofen.pzoprotocol.rewards.LevelRewardClaimRequestBin
import com.belvofen.pzoprotocol.rewards.PickAmmoRewardRequestBin
import com.belvofen.pzoprotocol.rewards.RevivePlayerRequestBin
import com.belvofen.pzoprotocol.rewards.TechRepairRequestBin
import com.belvofen.pzoprotocol.skills.LearnSkillRequestBin
import com.belvofen.pzoprotocol.skills.ResetPerksRequestBin
import com.belvofen.pzoprotocol.squad.SquadChatHistoryRequestBin
import com.belvofen.pzoprotocol.squad.SquadChatMessageRequestBin
import com.belvofen.pzoprotocol.stash.BarStashUpgradeRequestBin
import com.belvofen.pzoresources.combat.WeaponFireCone
import com.belvofen.pzoresources.items.AmmoCatalog
import com.belvofen.pzoresources.items.ArtifactContainerCatalog
import com.belvofen.pzoresources.items.ConsumableCdRules
import com.belvofen.pzoresources.items.Impl
import com.belvofen.pzoresources.items.Template
import com.belvofen.pzoresources.items.combatDalnostrel
import com.belvofen.pzoresources.items.inventorySlotCells

import kotlin.math.abs
import kotlin.math.max

import org.json.JSONObject

/**
 * Bound to one playerId. Each call that needs position or state looks up the matching Player
 * through gameState.remoteObjectProcessor, and most such calls carry on with fewer effects when it
 * is not found.
 */
class Hero(
    val playerId: Int,
    private val connection: Connection,
    val gameState: GameState
) {
    /**
     * Seconds that dropBolt puts into boltCdLeft; tick counts it back down to zero.
     */
    val boltCdTotal = 3f
    var stamina = 250
    var mzaBg = "mza/mza_bg.png"
    var level = 1
    var quests: HashSet<Int> = HashSet()
    var oneTimeQuestsDone: HashSet<Int> = HashSet()
    var skills = ArrayList<Int>()
    var artifactScanCooldownUntilMs: Long = 0L
    /** Время действия увеличенного радиуса детектора. */
    var artifactScanBoostUntilMs: Long = 0L
    var artifactScanBoostRadius: Float = 0f

    var rawAimDirectionRad: Float? = null
    var aimDirectionRad: Float? = null

    /**
     * Combat values kept as given. Of these, only combatCritChance is read in this class, by
     * displayCritChanceWithGloves; reload and fire rate are computed from templates and gloves
     * instead.
     */
    var combatWeaponDamage: Float = 0f
    var combatReloadSec: Float = 0f
    var combatWeaponRange: Int = 0
    var combatFireRateSec: Float = 0f
    var combatAccuracy: Float = 0f
    var combatCritChance: Float = 0f
    var combatCritMultiplier: Float = 0f
    var combatThickSkin: Boolean = false
    var combatWalkSpeed: Float = 0f
    var combatRunSpeed: Float = 0f

    var targetMeleeAttackId: Int? = null
    var targetShootId: Int? = null
    var targetDialogMapObject: MapObject? = null
    var targetBonfireCook: Bonfire? = null
    var targetTerminal: Terminal? = null

    var money: Int = 0
    var repaBar: Int = 0
    var repaKordon: Int = 0
    var repaSvalka: Int = 0
    var repaLyubech: Int = 0
    var donatMoney: Int = 0
    var barStashUpgradeRes: Int = 0
    var barStashUpgradeDonat: Int = 0
    var premiumUntilMs: Long = 0L
    var premiumActive: Boolean = false

    var combatExp: Int = 0
    var survivalExp: Int = 0
    var supportExp: Int = 0
    var combatPerkPoints: Int = 0
    var survivalPerkPoints: Int = 0
    var supportPerkPoints: Int = 0

    var battlePassExp: Int = 0
    var battlePassLevel: Int = 1
    var battlePassPremiumActive: Boolean = false
    var battlePassFreeClaimed: HashSet<Int> = HashSet()
    var battlePassPremiumClaimed: HashSet<Int> = HashSet()
    var levelRewardsClaimed: HashSet<Int> = HashSet()
    var achievements: HashSet<String> = HashSet()
    /**
     * Added to the gun's range in visionConeForwardRangePx.
     */
    var weaponRangeBonus: Int = 0

    var killsKaban: Int = 0
    var killsZombie: Int = 0
    var killsDog: Int = 0
    var killsBandit: Int = 0
    var killsKrovosos: Int = 0
    var egerKrovososKillsStart: Int = 0
    var totalKills: Int = 0
    var barmanDogsKillsStart: Int = 0
    var mutantWaveKabanKillsStart: Int = 0
    var podvalEntryLockedUntilMs: Long = 0L
    var popKabanKillsStart: Int = 0
    var popDogKillsStart: Int = 0
    var tutorialDogKillsStart: Int = 0
    var tutorialKabanKillsStart: Int = 0
    var harvestSpawnerHerbs: Int = 0
    var synthesisSuccessTotal: Int = 0
    var mainSynthesisSuccessTotal: Int = 0
    var bonfireCookSuccessTotal: Int = 0
    var bonfireChertovkaSuccessTotal: Int = 0
    var bonfireDailyClaimedGameDay: Int = -1
    var killsPlayer: Int = 0
    var playTimeSec: Int = 0
    /**
     * JSON object text read by artifactT1SeriesCount. Both blank and "{}" short-circuit to zero
     * counts.
     */
    var artifactT1SeriesJson: String = "{}"
    var barBountyJson: String = ""
    var bolotnikHerbNeed: Int = 0
    var yusufMontanaKillDone: Boolean = false
    var yusufMontanaKeyDone: Boolean = false
    var atpRaidBanditKillsStart: Int = 0
    /**
     * Cleared by takeOffItem whenever a device_radiomiter leaves a slot or the quick-use list.
     */
    var radiomiter: Boolean = false

    /**
     * Returns null when there is no active gun. Otherwise it adds the template range,
     * weaponRangeBonus and 200, then clamps to 50..1790. For example, range 600 with bonus 50
     * gives 850, while range 1700 gives 1900 and is cut to 1790.
     */
    fun visionConeForwardRangePx(): Float? {
        val g = inventory.activeGun ?: return null
        val w = g.template.combatDalnostrel() + weaponRangeBonus + 200
        return w.toFloat().coerceIn(50f, 1790f)
    }
    /**
     * Adds a fixed bonus for each of five learned skill ids, caps the sum at 0.30 and returns one
     * minus it. All five together add 0.27, so they stay under the cap and give 0.73. Skill 13
     * alone gives 0.97.
     */
    fun reloadDurationMultiplier(): Float {
        var bonus = 0f
        if (skills.contains(13)) bonus += 0.03f
        if (skills.contains(24)) bonus += 0.05f
        if (skills.contains(47)) bonus += 0.10f
        if (skills.contains(69)) bonus += 0.04f
        if (skills.contains(70)) bonus += 0.05f
        val capped = bonus.coerceIn(0f, 0.30f)
        return 1f - capped
    }

    /**
     * The base is floored at 0.1 s and scaled by reloadDurationMultiplier, then raised 15% for
     * weapon_obrez, then reduced by the gloves. Example: base 2.0 with multiplier 0.9 gives 1.8,
     * obrez makes it 2.07, and gloves with reduction 0.3 and speed bonus 0.2 give (2.07-0.3)*0.8 =
     * 1.416. The final floor of 0.05 s keeps a large flat reduction from reaching zero or going
     * negative.
     */
    fun effectiveReloadSec(basePerezaradka: Float): Float {
        var t = basePerezaradka.coerceAtLeast(0.1f) * reloadDurationMultiplier()
        val aw = inventory.activeGun
        // The check compares against the active gun's type, so an obrez in the slot that is not
        // selected has no effect.
        if (aw?.template?.typeItem == "weapon_obrez") {
            t *= 1.15f
        }
        (inventory.gloves?.template as? Template.Item)?.let { it ->
            if (it.equipSlot == "gloves") {
                // The flat cut comes before the multiplier, so the percentage also shrinks it.
                // Swapping the order would give 2.07*0.8-0.3 = 1.356 instead of 1.416 in the
                // example above.
                if (it.reloadSecReduction > 0f) {
                    t -= it.reloadSecReduction
                }
                if (it.reloadSpeedBonus > 0f) {
                    // The speed bonus is capped at 0.5, so gloves can at most halve the time that
                    // remains.
                    val mult = 1f - it.reloadSpeedBonus.coerceIn(0f, 0.5f)
                    t *= mult
                }
            }
        }
        return t.coerceAtLeast(0.05f)
    }

    /**
     * Starts from WeaponStatsUi's seconds between shots and divides by one plus the gloves'
     * fire-rate bonus, capped at 0.5. For example, 0.3 s with bonus 0.2 becomes 0.25 s. The result
     * is floored at 0.05 s. Only an item in the gloves slot whose equipSlot is "gloves" counts.
     */
    fun fireRateSecWithGloves(template: Template.Weapon): Float {
        var s = WeaponStatsUi.effectiveFireRateSec(template)
        (inventory.gloves?.template as? Template.Item)?.let { it ->
            if (it.equipSlot == "gloves" && it.fireRateBonus > 0f) {
                val b = it.fireRateBonus.coerceIn(0f, 0.5f)
                s /= (1f + b)
            }
        }
        return s.coerceAtLeast(0.05f)
    }

    /**
     * Zero when no gloves are worn, when the template is not a Template.Item, or when its
     * equipSlot is not "gloves".
     */
    private fun glovesCritBonusFromTemplate(): Float {
        return (inventory.gloves?.template as? Template.Item)?.let { it ->
            if (it.equipSlot == "gloves") it.critChanceBonus else 0f
        } ?: 0f
    }

    /** Шанс крита с учётом перчаток для отображения в статусе. */
    fun displayCritChanceWithGloves(): Float {
        // Clamped to 0..1, so a chance of 0.95 plus a bonus of 0.1 shows as 1.
        return (combatCritChance + glovesCritBonusFromTemplate()).coerceIn(0f, 1f)
    }

    /**
     * Parses the JSON on every call. An unknown series, malformed JSON and negative stored counts
     * all give 0.
     */
    fun artifactT1SeriesCount(series: String): Int {
        if (artifactT1SeriesJson.isBlank() || artifactT1SeriesJson == "{}") return 0
        return try {
            JSONObject(artifactT1SeriesJson).optInt(series, 0).coerceAtLeast(0)
        } catch (e: Exception) {
            0
        }
    }

    /**
     * Seconds of cooldown left for each consumable group. A group has no entry until it is first
     * used. tick counts entries down and clamps them at zero without removing them.
     */
    private val consumableCdLeftByGroup: HashMap<ConsumableCdRules.Group, Float> = HashMap(4)
    /**
     * A fixed 15 s for every group. The per-group length comes from consumableCdTotalSecFor.
     */
    val consumableCdTotalSec: Float
        get() = 15f
    /**
     * Seconds left of the 0.45 s use animation that useConsumable starts. While it is above zero,
     * useConsumable refuses every other consumable, whatever its group.
     */
    var consumableUseProgressLeft = 0f
        private set
    /**
     * Group of the running use animation. tick clears it when the timer ends, and
     * consumableUseProgress01For only animates items of this group.
     */
    var consumableUseProgressGroup: ConsumableCdRules.Group? = null
        private set
    /**
     * Set to CONSUMABLE_FX_DURATION by triggerConsumableUseFx and counted down to zero by tick.
     */
    var consumableFxTimeLeft = 0f
    /**
     * One Color instance that triggerConsumableUseFx overwrites in place, so anyone holding a
     * reference sees the new tint.
     */
    val consumableFxColor = Color(0.5f, 0.82f, 0.45f, 1f)

    fun consumableCdTotalSecFor(group: ConsumableCdRules.Group): Float {
        return ConsumableCdRules.cdSecFor(group)
    }

    /** Кулдаун броска болта (сек). */
    var boltCdLeft = 0f
    /** Последнее направление, отправленное как MoveRequest (чтобы не спамить одним направлением). */
    private var moveLastSentDir = Float.NaN
    /**
     * Together with moveLastSentDir, these hold the run and move-while-aiming flags of the last
     * MoveRequest actually sent. tick compares the current input against them to detect an
     * unchanged burst.
     */
    private var moveLastSentRun = false
    private var moveLastSentMwa = false
    /**
     * Seconds gathered since the last movement evaluation in tick. It is reset after each
     * evaluation and whenever no movement is wanted.
     */
    private var moveSendAcc = 0f
    /** Сколько ещё пакетов Idle отправить после остановки. */
    private var idleResendsLeft = 0
    /**
     * Seconds gathered toward the next Idle resend.
     */
    private var idleResendAcc = 0f
    /**
     * Set by sendMoveInput and cleared by stay. While it is true, tick sends movement packets.
     */
    private var moveWanted = false
    /**
     * Radians, compared against ±π in sendMoveInput. It starts at 0f and keeps its last value
     * after stay.
     */
    private var moveWantedDir = 0f
    /**
     * Makes the next tick send at once instead of waiting for the 30 Hz period. Every change to
     * direction or to any run input sets it while moving.
     */
    private var moveNeedSendNow = false
    /**
     * stay resets this flag and clientCollisionPosition.
     */
    var collisionBlocked: Boolean = false
    var clientCollisionPosition: Pair<Float, Float>? = null
    private var runToggleActive: Boolean = false
    /** Shift удерживается (ПК). */
    private var shiftRunHeld: Boolean = false
    /** RUN с экранного джойстика вместе с [moveWanted]. */
    private var uiRunHeld: Boolean = false
    /** Счётчик тиков подряд с неизменным вводом движения. */
    private var moveStableStrideCounter: Int = 0
    /**
     * Removes the run flag from move packets while it is set. isRunWanted still reports the
     * player's run input.
     */
    var suppressRunForMovement: Boolean = false
    var cachedWalkEquivalentSpeed: Float = 0f
    var anomalyMoveSlowUntilMs: Long = 0L

    /**
     * About 1/30 s. After stay sends its immediate Idle, tick sends up to IDLE_RESEND_COUNT more
     * at this interval, so up to five Idle packets go out within about 0.13 s.
     */
    private val IDLE_RESEND_PERIOD = 0.033333335f
    private val IDLE_RESEND_COUNT = 4
    /**
     * Movement is evaluated at most every 1/30 s unless a send is forced.
     */
    private val MOVE_SEND_HZ = 30f
    private val MOVE_SEND_PERIOD = 1f / MOVE_SEND_HZ
    /**
     * A direction change smaller than 0.0012 rad counts as the same input.
     */
    private val MOVE_DIR_EPS = 0.0012f
    /**
     * With a stride of 1, the modulo in tick is always zero, so unchanged input still sends every
     * period. A value N would send only every Nth period.
     */
    private val MOVE_STABLE_STRIDE = 1

    /**
     * Flips the run toggle. While moving, it forces a send so the new run flag reaches the server
     * without waiting for the period.
     */
    fun toggleRunFromUi() {
        runToggleActive = !runToggleActive
        if (moveWanted) {
            moveNeedSendNow = true
        }
    }

    /**
     * Returns early when nothing changed, so repeated calls with the same value never force extra
     * packets.
     */
    fun setUiRunHeld(held: Boolean) {
        if (uiRunHeld == held) return
        uiRunHeld = held
        if (moveWanted) {
            moveNeedSendNow = true
        }
    }

    /**
     * Same early return and forced send as setUiRunHeld, for the keyboard run key.
     */
    fun setShiftRunHeld(held: Boolean) {
        if (shiftRunHeld == held) return
        shiftRunHeld = held
        if (moveWanted) {
            moveNeedSendNow = true
        }
    }

    fun isMoveWanted(): Boolean = moveWanted

    /**
     * Counts the screen RUN hold even without movement, unlike effectiveRunInMovePacket. It also
     * ignores suppressRunForMovement.
     */
    fun isRunWanted(): Boolean = runToggleActive || shiftRunHeld || uiRunHeld

    /**
     * С экрана: бег только когда и удержание RUN, и есть запрос движения.
     * [suppressRunForMovement] отключает бег в пакете движения.
     */
    private fun effectiveRunInMovePacket(): Boolean =
        (runToggleActive || shiftRunHeld || (uiRunHeld && moveWanted)) && !suppressRunForMovement

    /**
     * True only when moving, aiming, holding an active gun and not overloaded according to
     * ItemWeight. tick sends this value as the mwa flag of each MoveRequest.
     */
    fun wantsMoveWhileAimingForMovingFire(): Boolean =
        isMoveWanted() && isAiming && inventory.activeGun != null && !ItemWeight.isImmobileFromOverload(this)

    /**
     * Reads 0f before the first move input and keeps the last direction after stay.
     */
    fun getInputMoveDirection(): Float = moveWantedDir

    var egerInspectMask = 0

    var factionId:       Int     = 0
    var factionIsLeader: Boolean = false
    /**
     * Разброс после выстрелов (0..1): растёт при выстреле и спадает со временем в [tickFireBloom].
     */
    var fireBloom = 0f

    /** Отметка времени прошлого вызова [tickFireBloom]. */
    private var fireBloomLastNs = 0L

    /**
     * Read by wantsMoveWhileAimingForMovingFire, so changing it while moving changes the next
     * packet's mwa flag.
     */
    var isAiming = false

    /**
     * updateInventory replaces it as a whole, while the wear, take-off and drop methods change it
     * in place.
     */
    var inventory: Inventory = Inventory()
    var nearby: MapObject? = null
    /**
     * The item id that upItem sends. Nothing is sent while it is null.
     */
    var targetItemId: Int? = null
    /**
     * Read and written only inside synchronized(mailboxCallbacks).
     */
    private var mailboxRequestInFlight = false

    /**
     * Called by updateInventory with the items judged new. The list may be empty.
     */
    var onNewItemsListener: ((List<Impl>) -> Unit)? = null

    /**
     * An incoming item counts as new when no old item has the same id with an equal or larger
     * count, so both a new id and a grown stack qualify. For example, old id 5 with count 10 and
     * new id 5 with count 12 is reported, while a new count of 8 is not. Bullet counts of the
     * active gun before and after the swap go to gameState, and the listener runs last, even with
     * an empty list.
     */
    fun updateInventory(inventory: Inventory) {
        val activeBefore = this.inventory.activeGun?.bullets
        val newItems = ArrayList<Impl>()
        inventory.items.forEach { item ->
            var isNew = true
            this.inventory.items.forEach {
                if (item.id == it.id && it.count >= item.count) {
                    isNew = false
                }
            }
            if (isNew) {
                newItems.add(item)
            }
        }
        // The swap must follow the comparison loop, because that loop reads the old inventory
        // through this.inventory.
        this.inventory = inventory
        // The second argument is read after the swap, so it comes from the new inventory's active
        // gun. Either value is null when there is no active gun.
        gameState.tryUnstickHeroReloadAfterMagazineIncreased(activeBefore, this.inventory.activeGun?.bullets)
        onNewItemsListener?.invoke(newItems)
    }

    /**
     * Removes entries with this id locally from both the backpack and the quick-use list, compared
     * by equals. It then sends DropItemRequestBin even when no local entry matched.
     */
    fun dropItem(idItem: Int) {
        inventory.items.forEach {
            if (it.id == idItem) {
                inventory.items.removeValue(it, false)
            }
        }

        inventory.equip.forEach {
            if (it.id == idItem) {
                inventory.equip.removeValue(it, false)
            }
        }
        connection.send(DropItemRequestBin(idItem))
    }

    /**
     * Удаляет предмет из локального списка и просит сервер уничтожить его (без выброса "как drop").
     * Для невыбрасываемых предметов.
     */
    fun destroyUndroppableItem(idItem: Int) {
        inventory.items.forEach {
            if (it.id == idItem) {
                inventory.items.removeValue(it, false)
            }
        }
        inventory.equip.forEach {
            if (it.id == idItem) {
                inventory.equip.removeValue(it, false)
            }
        }
        // Same local removal as dropItem; only the request type differs.
        connection.send(DestroyItemRequestBin(idItem))
    }

    /**
     * Checks in order: a belted container, then each equipment slot, then the quick-use list. The
     * first match moves to the backpack, and one TakeOffItemRequestBin is sent in every path, even
     * when nothing matched. A belted container only leaves the belt locally if its cells still fit
     * in the backpack, but the request is sent either way.
     */
    fun takeOffItem(id: Int) {
        inventory.items.filterIsInstance<Impl.Container>().find { it.id == id && it.onBelt }?.let { c ->
            val cells = c.template.inventorySlotCells()
            if (inventory.backpackCellsUsed() + cells <= inventory.itemSlots) {
                c.onBelt = false
            }
            connection.send(TakeOffItemRequestBin(id))
            return
        }
        var currentItem: Impl? = null
        if (inventory.gun?.id == id) {
            currentItem = inventory.gun
            inventory.gun = null
            // Removing the active primary gun switches to the secondary when there is one.
            // Otherwise the slot stays primary and activeGun becomes null.
            if (inventory.activeGunSlot == Inventory.SLOT_PRIMARY) {
                inventory.activeGunSlot =
                    if (inventory.gunSecondary != null) Inventory.SLOT_SECONDARY else Inventory.SLOT_PRIMARY
            }
        } else if (inventory.gunSecondary?.id == id) {
            currentItem = inventory.gunSecondary
            inventory.gunSecondary = null
            // Removing the active secondary always falls back to primary, even if the primary slot
            // is empty.
            if (inventory.activeGunSlot == Inventory.SLOT_SECONDARY) {
                inventory.activeGunSlot = Inventory.SLOT_PRIMARY
            }
        } else if (inventory.armor?.id == id) {
            currentItem = inventory.armor
            inventory.armor = null
            // The armor is already null at this point, so hasArtifact5Slot is false and any
            // artifact in slot 5 always drops back into the backpack.
            if (!hasArtifact5Slot()) {
                inventory.artifact5?.let { a5 ->
                    inventory.artifact5 = null
                    inventory.items.add(a5)
                }
            }
        } else if (inventory.helmet?.id == id) {
            currentItem = inventory.helmet
            inventory.helmet = null
        } else if (inventory.gloves?.id == id) {
            currentItem = inventory.gloves
            inventory.gloves = null
        } else if (inventory.boots?.id == id) {
            currentItem = inventory.boots
            inventory.boots = null
        } else if (inventory.artifact1?.id == id) {
            currentItem = inventory.artifact1
            inventory.artifact1 = null
        } else if (inventory.artifact2?.id == id) {
            currentItem = inventory.artifact2
            inventory.artifact2 = null
        } else if (inventory.artifact3?.id == id) {
            currentItem = inventory.artifact3
            inventory.artifact3 = null
        } else if (inventory.artifact4?.id == id) {
            currentItem = inventory.artifact4
            inventory.artifact4 = null
        } else if (inventory.artifact5?.id == id) {
            currentItem = inventory.artifact5
            inventory.artifact5 = null
        }
        // Slot items go to the backpack with no capacity check. Taking off a radiometer also
        // clears the radiomiter flag and stops its sound if it is playing.
        currentItem?.let {
            inventory.items.add(it)
            if (it.template.typeItem == "device_radiomiter") {
                radiomiter = false
                if (Sounds.isplayrad) Sounds.stopRadiomiter()
            }
            connection.send(TakeOffItemRequestBin(id))
            return
        }

        // Fallback for items held in the quick-use list rather than in a slot.
        val itemFromEquip = inventory.equip.firstOrNull { it.id == id }
        if (itemFromEquip != null) {
            inventory.equip.removeValue(itemFromEquip, false)
            inventory.items.add(itemFromEquip)
            if (itemFromEquip.template.typeItem == "device_radiomiter") {
                radiomiter = false
                if (Sounds.isplayrad) {
                    Sounds.stopRadiomiter()
                }
            }
        }
        connection.send(TakeOffItemRequestBin(id))
    }

    /**
     * Sends at once with none of the local cooldown or state checks that useConsumable applies.
     */
    fun useItem(id: Int) {
        connection.send(UseItemToHimselfRequestBin(id))
    }

    /**
     * Returns false without sending when the item has no cooldown group, when its group or the
     * cross-blocking group is still cooling, when another use animation is running, or when the
     * Player is dead, reloading, sitting or unjamming. A missing Player does not block the use. On
     * success it starts the group cooldown, a 0.45 s animation and the color flash, all before any
     * server reply.
     */
    fun useConsumable(item: Impl): Boolean {
        val group: ConsumableCdRules.Group = ConsumableCdRules.groupOf(item.template.typeItem) ?: return false
        if (consumableCdLeft(group) > 0f) return false
        if (consumableUseProgressLeft > 0f) return false
        val player = gameState.remoteObjectProcessor.getObject(playerId) as? Player
        if (player != null) {
            when (player.currentState) {
                is Player.State.Dead,
                is Player.State.Reloading,
                is Player.State.Sitting,
                is Player.State.Unjamming,
                -> return false
                else -> Unit
            }
        }
        connection.send(UseItemToHimselfRequestBin(item.id))
        // Only the item's own group is stamped. The cross-blocking rule is enforced when
        // consumableCdLeft reads the other group later.
        consumableCdLeftByGroup[group] = ConsumableCdRules.cdSecFor(group)
        consumableUseProgressLeft = 0.45f
        consumableUseProgressGroup = group
        triggerConsumableUseFx(item.template.typeItem)
        return true
    }

    /** Оставшийся кулдаун группы с учётом перекрёстно блокирующей группы. */
    fun consumableCdLeft(group: ConsumableCdRules.Group): Float {
        // Returns the larger of the group's own remaining time and that of its cross-blocking
        // group. For example, own 0 and cross 7.5 give 7.5, so the item stays blocked.
        val own = consumableCdLeftByGroup[group]?.coerceAtLeast(0f) ?: 0f
        val crossGroup = ConsumableCdRules.crossBlockGroup(group)
        val cross = crossGroup?.let { consumableCdLeftByGroup[it]?.coerceAtLeast(0f) } ?: 0f
        return max(own, cross)
    }

    fun consumableCdLeftFor(item: Impl): Float {
        // Items with no cooldown group report 0 and so never count as cooling.
        val group = ConsumableCdRules.groupOf(item.template.typeItem) ?: return 0f
        return consumableCdLeft(group)
    }

    fun isConsumableOnCooldown(item: Impl): Boolean {
        return consumableCdLeftFor(item) > 0f
    }

    /** Прогресс короткой анимации использования (0..1). */
    fun consumableUseProgress01For(item: Impl): Float {
        // Progress rises as the 0.45 s timer falls. With 0.3 s left, the result is 1 - 0.3/0.45 ≈
        // 0.33. Items of other groups read 0, so only the group being used animates.
        val group = ConsumableCdRules.groupOf(item.template.typeItem) ?: return 0f
        if (consumableUseProgressGroup != group) return 0f
        if (consumableUseProgressLeft <= 0f) return 0f
        return (1f - consumableUseProgressLeft / 0.45f).coerceIn(0f, 1f)
    }

    /**
     * Restarts the flash timer and picks a tint from the type name. The branches are tested top to
     * bottom, so a name that contains both "medicine" and "rad" gets the first, green tint.
     */
    fun triggerConsumableUseFx(typeItem: String) {
        consumableFxTimeLeft = CONSUMABLE_FX_DURATION
        val c = when {
            typeItem.contains("medicine")
                || typeItem == "item_injector_brusnikovka"
                || typeItem == "item_nastoika_brusnikovka"
                || typeItem == "item_bint" -> Color(0.38f, 0.9f, 0.44f, 1f)
            // A substring test, so any type name that contains "rad" takes this tint.
            typeItem.contains("rad") || typeItem == "item_pills_1" -> Color(0.3f, 0.82f, 0.95f, 1f)
            typeItem == "item_baton" || typeItem == "item_conserve" || typeItem == "item_suhpai"
                || typeItem == "item_flask" || typeItem == "item_zharkoe" || typeItem == "item_ragu" ->
                Color(0.94f, 0.74f, 0.28f, 1f)
            typeItem == "item_vodka" || typeItem.contains("chertovka") -> Color(0.82f, 0.42f, 0.92f, 1f)
            else -> Color(0.55f, 0.78f, 0.48f, 1f)
        }
        // Copies into the shared instance rather than replacing it, so existing references keep
        // working.
        consumableFxColor.set(c)
    }

    /**
     * Sends WearItemRequestBin first, then mirrors the change locally by item kind. Armor,
     * helmets, boots, weapons and gloves swap with the item in their slot, which goes back to the
     * backpack. Artifacts take the first free slot, and other items join the quick-use list if
     * there is room. When no local change applies, for example when every artifact slot is full,
     * the request has still been sent.
     */
    fun wearItem(item: Impl) {
        connection.send(WearItemRequestBin(item.id))
        // A belted managed container leaves the belt only if the backpack has room for its cells.
        // An unbelted one goes on the belt only while its solution is active at the current time,
        // and every other container in the backpack is taken off the belt first, so it becomes the
        // only belted one there.
        if (item is Impl.Container && ArtifactContainerCatalog.isManaged(item.template.typeItem)) {
            val now = System.currentTimeMillis()
            if (item.onBelt) {
                val cells = item.template.inventorySlotCells()
                if (inventory.backpackCellsUsed() + cells <= inventory.itemSlots) {
                    item.onBelt = false
                }
            } else {
                if (ArtifactContainerCatalog.solutionActive(item, now)) {
                    inventory.items.filterIsInstance<Impl.Container>().forEach { other ->
                        if (other.id != item.id) {
                            other.onBelt = false
                        }
                    }
                    item.onBelt = true
                }
            }
            return
        }
        if (item is Impl.Armor) {
            // An equipLayer of "helmet" routes to the helmet slot; any other armor goes to the
            // body slot.
            val isHelmetItem = item.template.equipLayer == "helmet"
            val currentSlotItem: Impl.Armor?
            if (isHelmetItem) {
                currentSlotItem = inventory.helmet
                inventory.helmet = item
            } else {
                currentSlotItem = inventory.armor
                inventory.armor = item
            }
            inventory.items.removeValue(item, false)
            currentSlotItem?.let { inventory.items.add(it) }
            // Changing body armor can remove the slot-5 capability. In that case the slot-5
            // artifact returns to the backpack.
            if (!isHelmetItem && !hasArtifact5Slot()) {
                inventory.artifact5?.let { a5 ->
                    inventory.artifact5 = null
                    inventory.items.add(a5)
                }
            }
            return
        }
        if (item is Impl.Boots) {
            val currentSlotItem = inventory.boots
            inventory.boots = item
            inventory.items.removeValue(item, false)
            currentSlotItem?.let { inventory.items.add(it) }
            return
        }
        if (item is Impl.Weapon) {
            // Pistols go to the secondary slot; every other gun type goes to the primary slot.
            val isPistol = item.template.gunType == "pistol"
            val currentSlotItem: Impl.Weapon?
            if (isPistol) {
                currentSlotItem = inventory.gunSecondary
                inventory.gunSecondary = item
            } else {
                currentSlotItem = inventory.gun
                inventory.gun = item
            }
            inventory.items.removeValue(item, false)
            currentSlotItem?.let { inventory.items.add(it) }
            // The new gun's slot is selected only if the currently active slot was empty. An
            // existing active gun stays selected.
            if (inventory.activeGun == null) {
                inventory.activeGunSlot = if (isPistol) Inventory.SLOT_SECONDARY else Inventory.SLOT_PRIMARY
            }
            return
        }
        if (item is Impl.Artifact) {
            // Fill order: slot 5 if the armor allows it, then slots 1 and 2, then slot 3 with
            // skill 31 and slot 4 with skill 32. When no slot is free, nothing changes locally.
            if (hasArtifact5Slot() && inventory.artifact5 == null) {
                inventory.artifact5 = item
                inventory.items.removeValue(item, false)
                return
            }
            if (inventory.artifact1 == null) {
                inventory.artifact1 = item
                inventory.items.removeValue(item, false)
                return
            }
            if (inventory.artifact2 == null) {
                inventory.artifact2 = item
                inventory.items.removeValue(item, false)
                return
            }
            if (skills.contains(31) && inventory.artifact3 == null) {
                inventory.artifact3 = item
                inventory.items.removeValue(item, false)
                return
            }
            if (skills.contains(32) && inventory.artifact4 == null) {
                inventory.artifact4 = item
                inventory.items.removeValue(item, false)
                return
            }
            return
        }
        // Gloves are recognized by equipSlot on a plain Impl.Item, not by a dedicated item kind.
        if (item is Impl.Item && item.template.equipSlot == "gloves") {
            val currentSlotItem = inventory.gloves
            inventory.items.removeValue(item, false)
            currentSlotItem?.let { inventory.items.add(it) }
            inventory.gloves = item
            return
        }
        // The quick-use list is capped at fastUseSlots. When it is full, only the request goes
        // out.
        if(inventory.equip.size < inventory.fastUseSlots) {
            inventory.items.removeValue(item, false)
            inventory.equip.add(item)
        }
    }

    /**
     * This and the trade, craft and reward methods that follow are one-request wrappers. Each
     * passes onResponse to connection.request unchanged and makes no local change.
     */
    fun sellItem(traderId: Int, id: Int, onResponse: (BincoInterface) -> Unit) {
        connection.request(
            SellItemRequestBin(traderId, id),
            onResponse
        )
    }

    /**
     * The default quantity of 0 is sent as is; this method never rewrites it.
     */
    fun buyItem(traderId: Int, typeItem: String, quantity: Int = 0, onResponse: (BincoInterface) -> Unit) {
        connection.request(
            BuyItemRequestBin(traderId, typeItem, quantity),
            onResponse
        )
    }

    fun buyRepaItem(traderId: Int, typeItem: String, quantity: Int = 0, onResponse: (BincoInterface) -> Unit) {
        connection.request(
            BuyRepaItemRequestBin(traderId, typeItem, quantity),
            onResponse
        )
    }

    fun buyArmorExchange(traderId: Int, typeItem: String, onResponse: (BincoInterface) -> Unit) {
        connection.request(
            BuyArmorExchangeRequestBin(traderId, typeItem),
            onResponse
        )
    }

    fun buyWeaponExchange(traderId: Int, typeItem: String, onResponse: (BincoInterface) -> Unit) {
        connection.request(
            BuyWeaponExchangeRequestBin(traderId, typeItem),
            onResponse
        )
    }
    fun exchangeOldParts(traderId: Int, gunpartType: String, count: Int, onResponse: (BincoInterface) -> Unit) {
        connection.request(
            ExchangeOldPartsRequestBin(traderId, gunpartType, count),
            onResponse
        )
    }

    fun scanDetector(onResponse: (BincoInterface) -> Unit) {
        connection.request(ScanDetectorRequestBin(), onResponse)
    }

    fun splitItem(itemId: Int, splitCount: Int, onResponse: (BincoInterface) -> Unit) {
        connection.request(
            SplitItemRequestBin(itemId, splitCount),
            onResponse
        )
    }

    /**
     * Ids of zero or less are dropped, the first five that remain fill the request, and empty
     * positions are 0. For example, [7, 0, 9] sends 7, 9, 0, 0, 0. Ids past the fifth are not
     * sent.
     */
    fun artifactSynthesis(itemIds: List<Int>, onResponse: (BincoInterface) -> Unit) {
        val ids = itemIds.filter { it > 0 }
        connection.request(
            ArtifactSynthesisRequestBin(
                ids.getOrElse(0) { 0 },
                ids.getOrElse(1) { 0 },
                ids.getOrElse(2) { 0 },
                ids.getOrElse(3) { 0 },
                ids.getOrElse(4) { 0 },
            ),
            onResponse,
        )
    }

    fun weaponWorkbenchModify(preWeaponId: Int, targetTypeItem: String, onResponse: (BincoInterface) -> Unit) {
        connection.request(
            WeaponModifyRequestBin(preWeaponId, targetTypeItem),
            onResponse,
        )
    }

    fun upgradeBarStash(paymentType: Int, onResponse: (BincoInterface) -> Unit) {
        connection.request(BarStashUpgradeRequestBin(paymentType), onResponse)
    }

    fun requestGearExchangeProgress(onResponse: (BincoInterface) -> Unit) {
        connection.request(GearExchangeProgressRequestBin(), onResponse)
    }

    fun gearExchange(category: String, index: Int, onResponse: (BincoInterface) -> Unit) {
        connection.request(GearExchangeRequestBin(category, index), onResponse)
    }

    fun junkDismantle(itemId: Int, onResponse: (BincoInterface) -> Unit) {
        connection.request(JunkDismantleRequestBin(itemId), onResponse)
    }

    fun craftInjector(recipeId: Int, onResponse: (BincoInterface) -> Unit) {
        connection.request(InjectorCraftRequestBin(recipeId), onResponse)
    }

    fun bonfireCook(bonfireId: Int, recipe: Int, onResponse: (BincoInterface) -> Unit) {
        connection.request(
            BonfireCookRequestBin(bonfireId, recipe),
            onResponse
        )
    }

    fun submitTerminalCode(terminalId: Int, code: String, onResponse: (BincoInterface) -> Unit) {
        connection.request(TerminalCodeRequestBin(terminalId, code), onResponse)
    }

    fun vssBlueprintCraft(onResponse: (BincoInterface) -> Unit) {
        // Always sends 0 as the request's only argument.
        connection.request(VssBlueprintCraftRequestBin(0), onResponse)
    }

    fun artifactCharge(artifactId: Int, mglaItemId: Int, onResponse: (BincoInterface) -> Unit) {
        connection.request(
            ArtifactChargeRequestBin(artifactId, mglaItemId),
            onResponse
        )
    }

    fun containerPutArtifact(containerId: Int, artifactId: Int, onResponse: (BincoInterface) -> Unit) {
        connection.request(ContainerPutArtifactRequestBin(containerId, artifactId), onResponse)
    }

    fun containerTakeArtifact(containerId: Int, onResponse: (BincoInterface) -> Unit) {
        connection.request(ContainerTakeArtifactRequestBin(containerId), onResponse)
    }

    fun containerPour(containerId: Int, solutionId: Int, onResponse: (BincoInterface) -> Unit) {
        connection.request(ContainerPourRequestBin(containerId, solutionId), onResponse)
    }

    fun learnSkill(id: Int, onResponse: (BincoInterface) -> Unit) {
        connection.request(
            LearnSkillRequestBin(id),
            onResponse
        )
    }

    fun resetAllPerks(onResponse: (BincoInterface) -> Unit) {
        connection.request(
            ResetPerksRequestBin(),
            onResponse
        )
    }

    fun claimLevelReward(index: Int, onResponse: (BincoInterface) -> Unit) {
        connection.request(
            LevelRewardClaimRequestBin(index),
            onResponse
        )
    }

    fun pickBlessing(roundId: Int, slot: Int, onResponse: (BincoInterface) -> Unit) {
        connection.request(
            BlessingPickRequestBin(roundId, slot),
            onResponse
        )
    }

    fun pickAmmoReward(caliberIndex: Int, onResponse: (BincoInterface) -> Unit) {
        connection.request(
            PickAmmoRewardRequestBin(caliberIndex),
            onResponse
        )
    }

    /**
     * Sends decision code 1; deadWaitHelp sends code 2 through the same request type.
     */
    fun deadRespawnNow(onResponse: (BincoInterface) -> Unit) {
        connection.request(
            DeadDecisionRequestBin(1),
            onResponse
        )
    }

    fun deadWaitHelp(onResponse: (BincoInterface) -> Unit) {
        connection.request(
            DeadDecisionRequestBin(2),
            onResponse
        )
    }

    /**
     * medkitChoice is clamped to 0..1, so 5 becomes 1 and -1 becomes 0.
     */
    fun revivePlayer(targetPlayerId: Int, medkitChoice: Int, onResponse: (BincoInterface) -> Unit) {
        connection.request(
            RevivePlayerRequestBin(targetPlayerId, medkitChoice.coerceIn(0, 1)),
            onResponse
        )
    }

    /**
     * Sends code 1 here; techRepairArmor sends code 2.
     */
    fun techRepairWeapon(onResponse: (BincoInterface) -> Unit) {
        connection.request(TechRepairRequestBin(1), onResponse)
    }

    fun techRepairArmor(onResponse: (BincoInterface) -> Unit) {
        connection.request(TechRepairRequestBin(2), onResponse)
    }

    /** Увеличивает разброс после выстрела из активного оружия. */
    fun registerFireBloomShot() {
        // Without an active gun, bloom is left unchanged. Each shot adds a per-weapon amount, and
        // the total is clamped to 0..1.
        val gun = inventory.activeGun ?: return
        fireBloom = (fireBloom + WeaponFireCone.bloomPerShot(gun.template.gunType, gun.template.typeItem))
            .coerceIn(0f, 1f)
    }

    /**
     * Снижает [fireBloom] по реальному времени между вызовами.
     */
    fun tickFireBloom() {
        // Uses its own nanosecond clock rather than the delta passed to tick. The first call only
        // records the time. A gap over 0.4 s, such as after a pause, skips decay but still resets
        // the timestamp, so the next call decays normally.
        val now = TimeUtils.nanoTime()
        val delta = if (fireBloomLastNs == 0L) 0f else ((now - fireBloomLastNs) / 1_000_000_000.0).toFloat()
        fireBloomLastNs = now
        if (delta <= 0f || delta > 0.40f) return
        val g = inventory.activeGun
        // Having no active gun clears bloom at once rather than letting it decay.
        if (g == null) {
            fireBloom = 0f
            return
        }
        val per = WeaponFireCone.bloomDecayPerSec(g.template.gunType, g.template.typeItem)
        // For example, bloom 0.6 with a decay of 1.5 per second over 0.1 s becomes 0.45.
        fireBloom = (fireBloom - per * delta).coerceAtLeast(0f)
    }

    /**
     * Attack begin and end go through sendCombat with no local state checks.
     */
    fun shootStart() {
        connection.sendCombat(AttackBeginRequestBin())
    }

    fun shootDown() {
        connection.sendCombat(AttackEndRequestBin())
    }

    /**
     * Skips when the known Player is dead or at zero life; when no Player is found, it still
     * shoots. Bloom is raised before sending, and each shot carries the next UDP sequence number
     * from the connection.
     */
    fun shootAtTarget(targetHintId: Int, aimDirectionRad: Float) {
        val hero = gameState.remoteObjectProcessor.getObject(playerId) as? Player
        if (hero != null && (hero.currentState is Player.State.Dead || hero.life.life <= 0f)) return
        registerFireBloomShot()
        connection.sendCombat(
            ShootAtTargetRequestBin(
                targetHintId,
                aimDirectionRad,
                connection.nextUdpSeq(),
            ),
        )
    }

    /**
     * With wear set to true, it searches only the quick-use list, not the equipment slots. It
     * returns the first item whose type matches.
     */
    fun getItem(typeItem: String, wear: Boolean): Impl? {
        val source = if (wear) inventory.equip else inventory.items
        source.forEach {
            if (it.template.typeItem == typeItem) {
                return it
            }
        }
        return null
    }

    fun ammoItemIdForEquippedGun(): String? {
        // Null without an active gun. Otherwise it gives the standard ammo id for that gun's
        // caliber, whatever is loaded.
        val gun = inventory.activeGun ?: return null
        return AmmoCatalog.standardAmmoId(AmmoCatalog.caliberForWeapon(gun.template))
    }

    /** Стопка подходит под текущий калибр; учитывает устаревшие type_item. */
    fun ammoStackMatchesCaliber(item: Impl, gun: Impl.Weapon): Boolean {
        // Tries a direct match first. The legacy-migrated id is tried only when migration actually
        // changed the type, which avoids repeating the same check.
        val t = item.template.typeItem
        if (AmmoCatalog.matchesWeapon(gun.template, t)) return true
        val m = AmmoCatalog.migrateLegacyAmmoLoad(t)
        return m != t && AmmoCatalog.matchesWeapon(gun.template, m)
    }

    /** Все стопки подходящего калибра (дубликаты по [AmmoCatalog.migrateLegacyAmmoLoad], берём первую стопку). */
    fun distinctAmmoStacksForEquippedGun(): List<Impl> {
        // The backpack is scanned before the quick-use list, so for a repeated key the backpack
        // stack is the one kept. The key is the migrated type, so a legacy id and its current id
        // count once. Stacks with a count below 1 are skipped.
        val gun = inventory.activeGun ?: return emptyList()
        val out = ArrayList<Impl>()
        val seen = HashSet<String>()
        fun consider(it: Impl) {
            if (it.count < 1 || !ammoStackMatchesCaliber(it, gun)) return
            val key = AmmoCatalog.migrateLegacyAmmoLoad(it.template.typeItem)
            if (seen.add(key)) out.add(it)
        }
        inventory.items.forEach { consider(it) }
        inventory.equip.forEach { consider(it) }
        return out
    }

    /** Короткая подпись патрона в магазине для HUD / тултипа. */
    fun displayLoadedAmmoType(gun: Impl.Weapon = inventory.activeGun!!): String {
        // Falls back to the caliber's standard ammo when nothing, a blank value or a non-ammo id
        // is recorded as loaded. Unlike loadedAmmoTypeId, the result is not migrated. Callers who
        // rely on the default argument must have an active gun.
        val loaded = gun.loadedAmmoType?.trim().orEmpty()
        val ammo = if (loaded.isEmpty() || !AmmoCatalog.isAmmoItemId(loaded)) {
            AmmoCatalog.standardAmmoId(AmmoCatalog.caliberForWeapon(gun.template))
        } else {
            loaded
        }
        return AmmoCatalog.displayAmmoTypeShort(ammo)
    }

    /** Есть ли хоть одна стопка под текущий калибр (не только под загруженный тип). */
    fun hasAmmoForEquippedGun(): Boolean {
        // True for any matching stack with a count of 1 or more, even of a type different from the
        // one loaded.
        val gun = inventory.activeGun ?: return false
        return inventory.items.any { ammoStackMatchesCaliber(it, gun) && it.count >= 1 } ||
            inventory.equip.any { ammoStackMatchesCaliber(it, gun) && it.count >= 1 }
    }

    fun totalAmmoCountForEquippedGun(): Int {
        // Sums every matching stack in both lists. Unlike the helpers around it, it does not
        // filter on count >= 1.
        val gun = inventory.activeGun ?: return 0
        var total = 0
        inventory.items.forEach { if (ammoStackMatchesCaliber(it, gun)) total += it.count }
        inventory.equip.forEach { if (ammoStackMatchesCaliber(it, gun)) total += it.count }
        return total
    }

    /** Тип снаряда в магазине (из [Impl.Weapon.loadedAmmoType] или стандарт калибра). */
    fun loadedAmmoTypeId(gun: Impl.Weapon): String {
        // Same fallback as displayLoadedAmmoType, but the result is migrated, so it compares
        // directly with the migrated stack types in ammoReserveForLoadedType.
        val loaded = gun.loadedAmmoType?.trim().orEmpty()
        val ammo = if (loaded.isEmpty() || !AmmoCatalog.isAmmoItemId(loaded)) {
            AmmoCatalog.standardAmmoId(AmmoCatalog.caliberForWeapon(gun.template))
        } else {
            loaded
        }
        return AmmoCatalog.migrateLegacyAmmoLoad(ammo)
    }

    /** Запас только того же патрона, что в магазине (для HUD). */
    fun ammoReserveForLoadedType(gun: Impl.Weapon): Int {
        // Example: loaded type A with stacks A of 30, a legacy id of A with 20, and B with 40. A
        // and the legacy id both migrate to A, giving 50, and B is excluded.
        val loaded = loadedAmmoTypeId(gun)
        var total = 0
        fun addReserve(it: Impl) {
            if (it.count < 1 || !ammoStackMatchesCaliber(it, gun)) return
            if (AmmoCatalog.migrateLegacyAmmoLoad(it.template.typeItem) != loaded) return
            total += it.count
        }
        inventory.items.forEach(::addReserve)
        inventory.equip.forEach(::addReserve)
        return total
    }

    /**
     * Matches by id against the eleven equipment slots, then treats any belted container as worn,
     * then checks the quick-use list.
     */
    fun itemIsWear(item: Impl): Boolean {
        listOf(
            inventory.gun,
            inventory.gunSecondary,
            inventory.gloves,
            inventory.boots,
            inventory.armor,
            inventory.helmet,
            inventory.artifact1,
            inventory.artifact2,
            inventory.artifact3,
            inventory.artifact4,
            inventory.artifact5
        ).forEach {
            if (it != null && it.id == item.id) {
                return true
            }
        }
        if (item is Impl.Container && item.onBelt) {
            return true
        }
        inventory.equip.forEach {
            if (it.id == item.id) {
                return true
            }
        }
        return false
    }

    fun hasArtifact5Slot(): Boolean {
        // True only for the two armor types in ARTIFACT5_ARMOR_TYPES, and false with no armor,
        // since null is not in the set.
        return inventory.armor?.template?.typeItem in ARTIFACT5_ARMOR_TYPES
    }

    fun throwItem(items: List<Int>) {
        // Sends one DropItemRequestBin per id, each with dropItem's local removal.
        items.forEach {
            dropItem(it)
        }
    }

    /**
     * Records the wanted direction, forces the next tick to send, and cancels any pending Idle
     * resends so a stale Idle cannot follow the move. It also updates the local Player at once
     * instead of waiting for the server. A turn of more than 0.10 rad calls onHeroTurnInput, and
     * from idle-like states the Player faces the new direction and switches to Run or Walk.
     */
    fun sendMoveInput(direction: Float) {
        val dirBefore = moveWantedDir
        moveWanted = true
        moveWantedDir = direction
        moveNeedSendNow = true
        idleResendsLeft = 0
        val player = gameState.remoteObjectProcessor.getObject(playerId) as? Player
        if (!dirBefore.isNaN() && player != null) {
            val heroLocal = gameState.hero
            // The turn notice applies only when this instance is the hero that gameState holds.
            if (heroLocal != null && playerId == heroLocal.playerId) {
                // Wraps the difference into -π..π, so crossing the ±π seam reads as a small turn.
                // For example, going from 3.1 to -3.1 gives -6.2, which wraps to about 0.083,
                // under the 0.10 threshold.
                var diff = direction - dirBefore
                while (diff > kotlin.math.PI) diff -= (kotlin.math.PI * 2.0).toFloat()
                while (diff < -kotlin.math.PI) diff += (kotlin.math.PI * 2.0).toFloat()
                if (abs(diff) > 0.10f) {
                    player.onHeroTurnInput(direction)
                }
            }
        }
        // An overloaded hero still records input, but its local state is not switched. States
        // outside this list, such as Reloading or Dead, are also left as they are.
        if (!ItemWeight.isImmobileFromOverload(this) && player != null) {
            val curState = player.currentState
            if (curState is Player.State.IDLE
                || curState is Player.State.Blocked
                || curState is Player.State.Shoot
                || curState is Player.State.Attack
                || curState is Player.State.Sitting
                || curState is Player.State.PlayOnGuitar
            ) {
                player.direction = direction
                player.setState(
                    if (effectiveRunInMovePacket()) {
                        Player.State.Run
                    } else {
                        Player.State.Walk
                    }
                )
            }
        }
    }

    /**
     * Starts the cooldown locally and sends the request. It does not check boltCdLeft itself.
     */
    fun dropBolt() {
        boltCdLeft = boltCdTotal
        connection.send(DropBoltBeginRequestBin())
    }

    /**
     * 0.5 s when switching to the secondary slot, 1.0 s for any other target slot.
     */
    fun weaponSwapDurationSec(toSlot: Int): Float {
        // Пистолет "быстрее", основной ствол тяжелее.
        return if (toSlot == Inventory.SLOT_SECONDARY) 0.5f else 1.0f
    }

    fun playGesture() {
        connection.send(PlayGestureRequestBin())
    }

    /**
     * Runs in order: bloom decay, then the bolt and consumable timers, then movement sending, then
     * Idle resends. A missing Player returns from the whole tick inside the last two steps.
     * Because those steps come last, the timers above still advance in that frame.
     */
    fun tick(delta: Float) {
        tickFireBloom()
        if (boltCdLeft > 0f) {
            boltCdLeft -= delta
            if (boltCdLeft < 0f) boltCdLeft = 0f
        }
        // Entries are clamped at 0 and kept, so after first use a group reads 0 rather than having
        // no entry.
        ConsumableCdRules.Group.entries.forEach { g ->
            val cd = consumableCdLeftByGroup[g] ?: return@forEach
            if (cd > 0f) {
                consumableCdLeftByGroup[g] = (cd - delta).coerceAtLeast(0f)
            }
        }
        if (consumableUseProgressLeft > 0f) {
            consumableUseProgressLeft -= delta
            // When the animation ends, its group is cleared, so consumableUseProgress01For reads 0
            // for every item.
            if (consumableUseProgressLeft <= 0f) {
                consumableUseProgressLeft = 0f
                consumableUseProgressGroup = null
            }
        }
        if (consumableFxTimeLeft > 0f) {
            consumableFxTimeLeft -= delta
            if (consumableFxTimeLeft < 0f) {
                consumableFxTimeLeft = 0f
            }
        }
        // The timer gathers only while moving, and a forced send or 1/30 s elapsed triggers an
        // evaluation. At 60 fps (delta about 0.0167), a packet is considered every second frame.
        // At 20 fps it is considered every frame, since the timer resets instead of carrying the
        // surplus over.
        if (moveWanted) {
            moveSendAcc += delta
            if (moveNeedSendNow || moveSendAcc >= MOVE_SEND_PERIOD) {
                moveSendAcc = 0f
                // With no Player, the forced-send flag is dropped and the rest of tick is skipped.
                val player = gameState.remoteObjectProcessor.getObject(playerId) as? Player ?: run {
                    moveNeedSendNow = false
                    return
                }
                val dir = moveWantedDir
                val runNow = effectiveRunInMovePacket()
                val mwa = wantsMoveWhileAimingForMovingFire()
                // Ввод не изменился с прошлого отправленного пакета.
                val sameInputBurst = !dir.isNaN() && !moveLastSentDir.isNaN() &&
                    abs(dir - moveLastSentDir) < MOVE_DIR_EPS &&
                    runNow == moveLastSentRun &&
                    mwa == moveLastSentMwa
                // A forced send always goes out and resets the stride counter. Unchanged input
                // goes out every MOVE_STABLE_STRIDE evaluations, and changed input goes out and
                // resets the counter. NaN on either side counts as changed, so the first packet
                // after stay always goes out.
                val sendPacket = if (moveNeedSendNow) {
                    moveStableStrideCounter = 0
                    true
                } else if (sameInputBurst) {
                    moveStableStrideCounter++
                    (moveStableStrideCounter % MOVE_STABLE_STRIDE) == 0
                } else {
                    moveStableStrideCounter = 0
                    true
                }
                moveNeedSendNow = false
                if (sendPacket) {
                    // Each packet carries the Player's current local x and y along with the
                    // direction and flags.
                    connection.send(
                        MoveRequestBin(dir, player.x, player.y, runNow, mwa, connection.nextUdpSeq()),
                    )
                    // Updated only when a packet is actually sent, so skipped evaluations compare
                    // against the last real packet.
                    moveLastSentDir = dir
                    moveLastSentRun = runNow
                    moveLastSentMwa = mwa
                }
            }
        } else {
            // Resetting here makes the next movement start a fresh period.
            moveSendAcc = 0f
        }
        // Runs only after stay has scheduled resends, and a new sendMoveInput sets the count to
        // zero. The count drops before the Player lookup, so a missing Player still uses up a
        // resend.
        if (!moveWanted && idleResendsLeft > 0) {
            idleResendAcc += delta
            if (idleResendAcc >= IDLE_RESEND_PERIOD) {
                idleResendAcc = 0f
                idleResendsLeft--
                val player = gameState.remoteObjectProcessor.getObject(playerId) as? Player ?: return
                connection.send(IdleRequestBin(player.x, player.y, connection.nextUdpSeq()))
            }
        }
    }

    fun draw(spriteBatch: SpriteBatch, delta: Float, drawers: Drawers) {

    }

    fun tryMove(direction: Float, delta: Float) {
    }

    fun reload(ammoStackId: Int = 0) {
        // Refuses to reload when the known Player is dead or at zero life. The default stack id of
        // 0 is sent unchanged.
        val player = gameState.remoteObjectProcessor.getObject(playerId) as? Player
        if (player != null && (player.currentState is Player.State.Dead || player.life.life <= 0f)) return
        connection.sendCombat(ReloadRequestBin(ammoStackId))
    }

    /**
     * Same as reload with an explicit stack id.
     */
    fun reloadWithAmmoStack(ammoStackId: Int) = reload(ammoStackId)

    /**
     * Skips when the Player is dead, reloading or already switching, or when the other slot is
     * empty. The request names no slot, and activeGunSlot is not changed here.
     */
    fun swapWeapon() {
        val player = gameState.remoteObjectProcessor.getObject(playerId) as? Player
        if (player != null && (player.currentState is Player.State.Dead || player.life.life <= 0f)) return
        if (player?.currentState is Player.State.Reloading) return
        if (player?.currentState is Player.State.SwitchingWeapon) return
        val toSecondary = inventory.activeGunSlot == Inventory.SLOT_PRIMARY
        if (toSecondary && inventory.gunSecondary == null) return
        if (!toSecondary && inventory.gun == null) return
        connection.sendCombat(SwitchWeaponSlotRequestBin())
    }

    /**
     * Clears all movement intent, including the run toggle, so running must be turned on again
     * after stopping. Resetting the last-sent direction to NaN means the next move packet always
     * goes out. Walking sound stops even when no Player is found, but then no Idle is sent and no
     * resends are scheduled.
     */
    fun stay() {
        moveWanted = false
        runToggleActive = false
        moveNeedSendNow = false
        moveStableStrideCounter = 0
        moveLastSentDir = Float.NaN
        collisionBlocked = false
        clientCollisionPosition = null
        Sounds.stopWalking()
        val player = gameState.remoteObjectProcessor.getObject(playerId) as? Player ?: return

        // Idle сразу; повторы досылаются в tick
        connection.send(IdleRequestBin(player.x, player.y, connection.nextUdpSeq()))

        // The tick method sends these resends at IDLE_RESEND_PERIOD intervals while no movement is
        // wanted.
        idleResendsLeft = IDLE_RESEND_COUNT
        idleResendAcc = 0f

        // Only moving or blocked states switch to IDLE locally. Shooting, sitting and other states
        // are left for the server to change.
        val cur = player.currentState
        if (cur is Player.State.Walk || cur is Player.State.Run || cur is Player.State.Blocked) {
            player.setState(Player.State.IDLE)
        }
    }

    fun sit() {
        connection.send(SitRequestBin())
    }

    fun upItem() {
        targetItemId?.let { itemId -> connection.send(UpItemRequestBin(itemId)) }
    }

    fun beginQuest(questId: Int, onResponse: (BincoInterface) -> Unit) {
        connection.request(StartQuestRequestBin(questId), onResponse)
    }

    fun endQuest(questId: Int, onResponse: (BincoInterface) -> Unit) {
        connection.request(EndQuestRequestBin(questId), onResponse)
    }

    /** Осмотр тела по квесту Егеря. */
    fun inspectEgerCorpse(onResponse: (BincoInterface) -> Unit) {
        connection.request(RangerInspectCorpseRequestBin(), onResponse)
    }

    /** Обыск тела по квесту Шустрого. */
    fun lootShustriyCorpse(onResponse: (BincoInterface) -> Unit) {
        connection.request(ShustriyLootRequestBin(), onResponse)
    }

    fun requestEnterPodval(onResponse: (BincoInterface) -> Unit) {
        connection.request(EnterPodvalRequestBin(), onResponse)
    }

    fun abandonQuest(questId: Int, onResponse: (BincoInterface) -> Unit) {
        connection.request(AbandonQuestRequestBin(questId), onResponse)
    }

    /**
     * Trims both the recipient name and the text before sending.
     */
    fun sendPrivateMessage(toPlayerName: String, text: String, onResponse: (BincoInterface) -> Unit) {
        connection.request(MessageToPlayerRequestBin(toPlayerName.trim(), text.trim()), onResponse)
    }

    /**
     * Callbacks waiting on the current mailbox request. The list also serves as the lock for
     * mailboxRequestInFlight.
     */
    private val mailboxCallbacks = ArrayList<(BincoInterface) -> Unit>()

    /**
     * Список писем с сервера. Если запрос уже в полёте, колбэк получит его ответ;
     * колбэки, добавленные во время обработки ответа, запускают следующий запрос.
     */
    fun requestMailbox(onResponse: (BincoInterface) -> Unit = {}) {
        // Only the caller that sets the in-flight flag sends; later callers just queue their
        // callback. The send happens outside the lock.
        var needSend = false
        synchronized(mailboxCallbacks) {
            mailboxCallbacks.add(onResponse)
            if (!mailboxRequestInFlight) {
                mailboxRequestInFlight = true
                needSend = true
            }
        }
        if (needSend) {
            dispatchMailboxRequest()
        }
    }

    /**
     * The reply is handed to the render thread, so finishMailboxRequest and every queued callback
     * run there.
     */
    private fun dispatchMailboxRequest() {
        connection.request(GetMailboxRequestBin()) { resp ->
            Gdx.app.postRunnable { finishMailboxRequest(resp) }
        }
    }

    private fun finishMailboxRequest(resp: BincoInterface) {
        // The snapshot is applied only for a GetMailboxResponseBin. Other replies still reach the
        // callbacks.
        if (resp.bincoId == GetMailboxResponseBin.BINCO_ID) {
            gameState.applyMailboxSnapshot(resp as GetMailboxResponseBin)
        }
        val callbacks: List<(BincoInterface) -> Unit>
        synchronized(mailboxCallbacks) {
            // Callbacks are copied and cleared under the lock, then run outside it. While they
            // run, the flag stays true, so a requestMailbox call from inside a callback only
            // queues. Anything queued this way triggers exactly one more request below.
            callbacks = ArrayList(mailboxCallbacks)
            mailboxCallbacks.clear()
        }
        for (cb in callbacks) {
            cb(resp)
        }
        val again: Boolean
        synchronized(mailboxCallbacks) {
            again = mailboxCallbacks.isNotEmpty()
            mailboxRequestInFlight = again
        }
        if (again) {
            dispatchMailboxRequest()
        }
    }

    /**
     * On SUCCESS it refreshes hero data and the mailbox. Known failures show a translated HUD
     * message. onResponse always runs afterwards on the render thread, whatever the outcome.
     */
    fun claimMail(mailId: Int, onResponse: (BincoInterface) -> Unit = {}) {
        connection.request(ClaimMailRequestBin(mailId)) { resp ->
            Gdx.app.postRunnable {
                if (resp is ClaimMailResponseBin) {
                    when (resp) {
                        ClaimMailResponseBin.SUCCESS -> {
                            gameState.requestHeroDataRefresh()
                            requestMailbox()
                        }
                        ClaimMailResponseBin.NOT_FOUND -> gameState.hud?.showMessage(tr("Письмо не найдено"))
                        ClaimMailResponseBin.NO_SPACE -> gameState.hud?.showMessage(tr("Нет места в инвентаре"))
                        ClaimMailResponseBin.ALREADY_CLAIMED -> gameState.hud?.showMessage(tr("Вложение уже забрано"))
                        ClaimMailResponseBin.NOTHING_TO_CLAIM -> gameState.hud?.showMessage(tr("Нечего забирать"))
                        else -> Unit
                    }
                }
                onResponse(resp)
            }
        }
    }

    /**
     * Refreshes the mailbox only on SUCCESS, shows a message for NOT_FOUND, and always calls
     * onResponse on the render thread.
     */
    fun deleteMail(mailId: Int, onResponse: (BincoInterface) -> Unit = {}) {
        connection.request(DeleteMailRequestBin(mailId)) { resp ->
            Gdx.app.postRunnable {
                if (resp is DeleteMailResponseBin) {
                    when (resp) {
                        DeleteMailResponseBin.SUCCESS -> requestMailbox()
                        DeleteMailResponseBin.NOT_FOUND -> gameState.hud?.showMessage(tr("Письмо не найдено"))
                        else -> Unit
                    }
                }
                onResponse(resp)
            }
        }
    }

    /**
     * Refreshes the mailbox only for a SUCCESS reply, then calls onResponse on the render thread.
     */
    fun markMailRead(mailId: Int, onResponse: (BincoInterface) -> Unit = {}) {
        connection.request(MarkMailReadRequestBin(mailId)) { resp ->
            Gdx.app.postRunnable {
                if (resp is MarkMailReadResponseBin && resp == MarkMailReadResponseBin.SUCCESS) {
                    requestMailbox()
                }
                onResponse(resp)
            }
        }
    }

    /** Пометить все входящие от указанного ника прочитанными. */
    fun markIncomingThreadRead(peer: String) {
        // Selects unread incoming entries whose sender matches peer, ignoring leading and trailing
        // spaces and letter case.
        val p = peer.trim()
        val ids = gameState.mailboxEntries.filter {
            it.from.trim().equals(p, ignoreCase = true) && !it.outgoing && !it.read
        }.map { it.id }
        // When no entry matches, nothing is sent and the mailbox is not refreshed.
        if (ids.isEmpty()) return
        markIncomingReadChain(ids, 0)
    }

    /**
     * Sends one request at a time and starts the next after the previous reply. Any reply of the
     * MarkMailRead type continues the chain, even one that is not a success. A reply of another
     * type ends the chain early. Either way, the mailbox is requested once at the end.
     */
    private fun markIncomingReadChain(ids: List<Int>, i: Int) {
        if (i >= ids.size) {
            requestMailbox()
            return
        }
        connection.request(MarkMailReadRequestBin(ids[i])) { resp ->
            Gdx.app.postRunnable {
                if (resp is MarkMailReadResponseBin) {
                    markIncomingReadChain(ids, i + 1)
                } else {
                    requestMailbox()
                }
            }
        }
    }

    /**
     * The chat methods that follow are fire-and-forget sends with no reply callback.
     */
    fun writingMessage() {
        connection.send(OnWriteChatMessageRequestBin())
    }

    fun sendBesideMessage(message: String) {
        connection.send(BesideChatMessageRequestBin(message))
    }

    fun sendGlobalChatMessage(message: String) {
        connection.send(GlobalChatMessageRequestBin(message))
    }

    fun sendFactionChatMessage(message: String) {
        connection.send(FactionChatMessageRequestBin(message))
    }

    fun sendSquadChatMessage(message: String) {
        connection.send(SquadChatMessageRequestBin(message))
    }

    fun requestGlobalChatHistory() {
        connection.send(GlobalChatHistoryRequestBin())
    }

    fun requestSquadChatHistory() {
        connection.send(SquadChatHistoryRequestBin())
    }

    /**
     * Passes the name as given, with no trimming, unlike sendPrivateMessage.
     */
    fun newClan(name: String, onResponse: (BincoInterface) -> Unit) {
        connection.request(CreateNewClanRequestBin(name), onResponse)
    }

    /**
     * Same effect as assigning the onNewItemsListener property directly.
     */
    fun onNewItemsListener(onNewItemsListener: (List<Impl>) -> Unit) {
        this.onNewItemsListener = onNewItemsListener
    }
    /**
     * Mutable gear model: two gun slots with a selected index, eleven equipment slots in total, a
     * backpack list and a quick-use list. Hero changes it in place, and updateInventory replaces
     * it as a whole.
     */
    class Inventory {
        var activeGunSlot: Int = SLOT_PRIMARY
        var gun: Impl.Weapon? = null
        var gunSecondary: Impl.Weapon? = null
        /**
         * Any index other than SLOT_SECONDARY reads the primary gun.
         */
        val activeGun: Impl.Weapon?
            get() = if (activeGunSlot == SLOT_SECONDARY) gunSecondary else gun
        /**
         * libGDX Arrays: items is the backpack and equip is the quick-use list.
         */
        var items: Array<Impl> = Array()
        var equip: Array<Impl> = Array()
        var gloves: Impl.Item? = null
        var boots: Impl? = null
        var armor: Impl.Armor? = null
        var helmet: Impl.Armor? = null
        var artifact1: Impl.Artifact? = null
        var artifact2: Impl.Artifact? = null
        var artifact3: Impl.Artifact? = null
        var artifact4: Impl.Artifact? = null
        var artifact5: Impl.Artifact? = null
        /** Слоты быстрого доступа: 4 базовых + бонусы скиллов (см. [fastUseSlotsForSkills]). */
        var fastUseSlots = FAST_USE_SLOTS_BASE
        /** Вместимость рюкзака в ячейках. */
        var itemSlots: Int = 60
        /**
         * Sums template cell counts of backpack items, skipping belted containers. For example, a
         * 2-cell item, a 1-cell item and a belted 4-cell container use 3 cells. itemSlots is not
         * checked here; callers compare against it.
         */
        fun backpackCellsUsed(): Int {
            var sum = 0
            items.forEach { item ->
                if (!(item is Impl.Container && item.onBelt)) {
                    sum += item.template.inventorySlotCells()
                }
            }
            return sum
        }

        companion object {
            const val SLOT_PRIMARY = 0
            const val SLOT_SECONDARY = 1
            const val FAST_USE_SLOTS_BASE = 4

            /**
             * Four slots plus one each for skills 96 and 97, so 4, 5 or 6. The result is not
             * assigned to fastUseSlots here.
             */
            fun fastUseSlotsForSkills(skills: Collection<Int>): Int {
                var n = FAST_USE_SLOTS_BASE
                if (skills.contains(96)) n++
                if (skills.contains(97)) n++
                return n
            }
        }
    }

    companion object {
        /**
         * Seconds of the color flash that triggerConsumableUseFx starts.
         */
        const val CONSUMABLE_FX_DURATION = 0.85f
        /**
         * Types left out of isConsumableWithCd even if ConsumableCdRules gives them a cooldown.
         */
        private val NO_CONSUMABLE_CD_TYPES = setOf(
            "item_blueprint_vss",
        )
        /**
         * The only armor types for which hasArtifact5Slot is true.
         */
        val ARTIFACT5_ARMOR_TYPES = setOf("armor_jacket_6", "armor_jacket_razgruzka")

        /**
         * Checks in order: the template must be usable, the type must not be in the excluded set,
         * and then ConsumableCdRules decides.
         */
        fun isConsumableWithCd(item: Impl): Boolean {
            if (!item.template.usable) return false
            if (item.template.typeItem in NO_CONSUMABLE_CD_TYPES) return false
            return ConsumableCdRules.hasConsumableCd(item.template.typeItem)
        }
    }
}
