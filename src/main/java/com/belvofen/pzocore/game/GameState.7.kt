package com.belvofen.pzocore.game

import com.badlogic.gdx.graphics.g2d.TextureRegion
import com.badlogic.gdx.utils.Array
import com.belvofen.pzocore.AppContext
import com.belvofen.pzocore.AppListener
import com.belvofen.pzocore.connection.Connection
import com.belvofen.pzocore.entities.Hero
import com.belvofen.pzocore.importers.ResourceLoader
import com.belvofen.pzocore.importers.TileMediaData
import com.belvofen.pzocore.processors.ObjectDistanceProcessor
import com.belvofen.pzocore.processors.RemoteObjectProcessor
import com.belvofen.pzocore.ui.hud.Hud
import com.belvofen.pzocore.utils.toModel
import com.belvofen.pzoprotocol.GetHeroDataResponseBin
import com.belvofen.pzoprotocol.faction.FactionClanQuestStateRequestBin
import com.belvofen.pzoprotocol.faction.FactionListRequestBin
import com.belvofen.pzoprotocol.faction.FactionMyDetailsRequestBin
import com.belvofen.pzoresources.PzoMap
import com.belvofen.pzoresources.PzoObject
import com.belvofen.pzoresources.items.Impl
import com.belvofen.pzoresources.items.InventoryCapacity

// Excerpt: one part of GameState. This part covers map and hero loading,
// applying hero data from the server, and queueing work on the app context.
// Members declared in other parts that this part uses:
//   fun syncDonateLimitedSvuMumiaRemaining(remaining: Int)
//   fun syncDonateLimitedMaskhalatRemaining(remaining: Int)
//   fun resetFactionClanQuestClientCache()
//   fun resetSquadAndInviteState()
//   fun clearBloodSplatterVictimFilter()
//   fun closeCurrentWorldStash()
//   fun rebuildMinimap()
//   class MailboxEntryUi
class GameState(
    override val appContext: AppContext,
    val connection: Connection?,
    val remoteObjectProcessor: RemoteObjectProcessor,
    val objectDistanceProcessor: ObjectDistanceProcessor,
) : AppListener {

    var hud: Hud? = null

    var dynamicObjects: HashMap<String, PzoObject> = HashMap()

    var map: PzoMap? = null
    var tileMap: TileMediaData? = null
    var worldstate: Time? = null

    var hero: Hero? = null

    /** Счётчик полной перезаливки `Hero` с сервера. */
    @Volatile
    var heroDataApplyVersion: Int = 0

    @Volatile
    var mailboxEntries: List<MailboxEntryUi> = emptyList()

    @Volatile
    var mailboxSnapshotVersion: Int = 0

    @Volatile
    var suppressPostalHudBlink: Boolean = false

    private val personalStashItems = Array<Impl>()
    private var personalStashMaxSlots = 0

    fun getPlayerIdleFrame(skin: String): TextureRegion? {
        val obj = dynamicObjects["player_$skin"] ?: return null
        val states = obj.states["root.idle.down"] ?: return null
        val animState = states.filterIsInstance<PzoObject.State.Animation>().firstOrNull() ?: return null
        val media = obj.media[animState.media] as? PzoObject.Media.Animation ?: return null
        val frames = ResourceLoader.loadAnimation(media)
        val index = animState.frames.firstOrNull() ?: 0
        // A missing object, state, animation or out-of-range frame yields null instead of
        // throwing. Without explicit frames, index 0 is used.
        if (index < 0 || index >= frames.size) return null
        return frames[index]
    }


    /**
     * The body is deferred to the app context queue, so onLoad runs there after the new map
     * replaces the old one. The old map's objects and tiles are cleared first.
     */
    fun loadMap(path: String, onLoad: () -> Unit) {
        contextCall {
            map?.objects?.clear()
            map?.tileMap?.tileMap?.clear()
            map = ResourceLoader.loadMap(path)
            clearBloodSplatterVictimFilter()

            onLoad()
        }
    }

    fun loadTileMap(onLoad: () -> Unit) {
        contextCall {
            // With no map loaded, nothing happens and onLoad is never called.
            val m = map ?: return@contextCall
            tileMap = ResourceLoader.loadTileTexture(m.tileMap.tileTexture, m.tileMap.columns, m.tileMap.rows)
            rebuildMinimap()

            onLoad()
        }
    }

    /**
     * This runs on the caller's thread, not through contextCall. onLoad fires right after the
     * requests are sent, without waiting for any reply.
     */
    fun loadHero(heroDataResponse: GetHeroDataResponseBin, onLoad: () -> Unit) {
        applyHeroData(heroDataResponse)

        hero?.requestMailbox()

        // Сначала список кланов, потом «мой» клан.
        connection?.send(FactionListRequestBin())
        connection?.send(FactionMyDetailsRequestBin())
        // The clan quest request is sent only for a hero in a faction (factionId > 0), after
        // clearing the cached clan quest state.
        hero?.takeIf { it.factionId > 0 }?.let {
            resetFactionClanQuestClientCache()
            connection?.send(FactionClanQuestStateRequestBin())
        }

        onLoad()
    }

    /** Тот же набор полей, что и в полном fetch; [loadHero] добавляет почту и фракции. */
    fun applyHeroData(heroDataResponse: GetHeroDataResponseBin) {
        val incomingPlayerId = heroDataResponse.id
        val prevId = hero?.playerId
        // Switching to a different player wipes every per-player cache before the new Hero exists.
        // A first load (hero == null) or a reload of the same player keeps stash, mailbox, squad
        // and processor state.
        if (prevId != null && prevId != incomingPlayerId) {
            personalStashItems.clear()
            // After a player switch the stash is empty with 100 slots until stash data arrives
            // again.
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
            // Server values are clamped to the ranges the client supports (stash upgrades 0..3 and
            // 0..5, level 1..100, faction 0..5).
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
            // The PDA battle pass page is redrawn only when something changed, so a repeated
            // identical resync causes no UI refresh.
            if (bpExpBefore != battlePassExp || bpLvlBefore != battlePassLevel ||
                bpFreeBefore != battlePassFreeClaimed || bpPremBefore != battlePassPremiumClaimed ||
                bpPremActBefore != battlePassPremiumActive
            ) {
                hud?.pdaDialog?.refreshBattlePassUIFromHero()
            }
            factionId = heroDataResponse.factionId.coerceIn(0, 5)
            factionIsLeader = heroDataResponse.factionIsLeader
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
            // A blank series string becomes an empty JSON object, so later parsing always gets
            // valid JSON.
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
            // Fast-use slots depend on skills, so this must run after skills is refilled.
            inventory.fastUseSlots = Hero.Inventory.fastUseSlotsForSkills(skills)
            // The bonus is rebuilt from zero on every apply. Each listed skill adds a fixed
            // amount, so owning 44, 45 and 46 gives 10 + 30 + 50 = 90.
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
        hud?.pdaDialog?.refreshDonateLimitedStockBadges()
        hud?.mzaDialog?.refreshBackground()
        hud?.pdaDialog?.refreshDonateBalance()
        hud?.inventory?.refreshMoneyDonatHeader()
        hud?.pdaDialog?.refreshSkillsPageExternal()
        hud?.setUpFastUseBlock()
        // Readers can compare against a stored copy of this counter to detect that a full hero
        // reapply happened.
        heroDataApplyVersion++
    }

    /**
     * This throws when there is no connection.
     */
    fun getPing(): Int = connection!!.ping

    /**
     * The call is only queued here. Its code runs later wherever appContext drains contextCalls.
     */
    fun contextCall(call: () -> Unit) {
        appContext.contextCalls.add(call)
    }
}
