package com.belvofen.pzocore.ui.hud

import com.badlogic.gdx.graphics.Pixmap
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.TextureRegion
import com.badlogic.gdx.scenes.scene2d.Group
import com.badlogic.gdx.scenes.scene2d.Stage
import com.badlogic.gdx.scenes.scene2d.ui.Skin
import com.badlogic.gdx.utils.viewport.Viewport
import com.belvofen.pzocore.entities.Hero
import com.belvofen.pzocore.game.FortTerritoryRules
import com.belvofen.pzocore.game.GameState
import com.belvofen.pzocore.mapobjects.units.Player
import com.belvofen.pzocore.quests.StarterVillageQuestsClient
import com.belvofen.pzocore.ui.dialogs.AmmoRewardPickerDialog
import com.belvofen.pzocore.ui.dialogs.ChargeDialog
import com.belvofen.pzocore.ui.dialogs.ChargeStubDialog
import com.belvofen.pzocore.ui.dialogs.ChatDialog
import com.belvofen.pzocore.ui.dialogs.MzaDialog
import com.belvofen.pzocore.ui.dialogs.PlayerInfoDialog
import com.belvofen.pzocore.ui.dialogs.PodvalEnterDialog
import com.belvofen.pzocore.ui.dialogs.SkillsDialog
import com.belvofen.pzocore.ui.dialogs.SynthesisChoiceDialog
import com.belvofen.pzocore.ui.dialogs.SynthesisDialog
import com.belvofen.pzocore.ui.dialogs.SynthesisStubDialog
import com.belvofen.pzocore.ui.dialogs.dialogs.ConfirmDialog
import com.belvofen.pzocore.ui.dialogs.dialogs.pda.PdaDialog
import com.belvofen.pzocore.ui.dialogs.exchange.ExchangeDialog
import com.belvofen.pzocore.ui.dialogs.exchange.ExchangeRequestDialog
import com.belvofen.pzocore.ui.dialogs.faction.FactionInviteDialog
import com.belvofen.pzocore.ui.dialogs.gear.GearExchangeItemInfoDialog
import com.belvofen.pzocore.ui.dialogs.inventory.InventoryDialog
import com.belvofen.pzocore.ui.dialogs.postal.PostalDialog
import com.belvofen.pzocore.ui.dialogs.squad.SquadInviteDialog
import com.belvofen.pzocore.ui.dialogs.stash.BarStashUpgradeDialog
import com.belvofen.pzocore.ui.dialogs.stash.PersonalStashDialog
import com.belvofen.pzocore.ui.dialogs.stash.StashDialog
import com.belvofen.pzocore.ui.dialogs.trade.ArmorExchangeDialog
import com.belvofen.pzocore.ui.dialogs.trade.BarmanGoodsDialog
import com.belvofen.pzocore.ui.dialogs.trade.HalloweenShopDialog
import com.belvofen.pzocore.ui.dialogs.trade.RepaTradeDialog
import com.belvofen.pzocore.ui.dialogs.trade.TradeDialog
import com.belvofen.pzocore.ui.dialogs.trade.WeaponExchangeDialog
import com.belvofen.pzocore.ui.squad.SquadPanel
import com.belvofen.pzoprotocol.quests.ShustriyLootResponseBin
import com.belvofen.pzoresources.items.Impl
import com.belvofen.pzoresources.world.PodvalEntranceCatalog
import com.belvofen.pzoresources.world.RespawnSafeZones
import com.belvofen.pzoresources.world.SafeZoneRects
import com.belvofen.pzoresources.world.StarterVillageCatalog
import com.belvofen.pzoresources.world.StarterVillageCraftCatalog
import com.belvofen.pzoresources.world.SvalkaMapCatalog
import com.belvofen.pzoresources.world.TutorialMapCatalog

class Hud(
    var skin: Skin,
    val gameState: GameState,
    val allgroup: Group,
    val shortMessage: ShortMessage,
    var viewport: Viewport
) {
    /**
     * This lazily builds a white 1x1 texture, created only on first use.
     */
    private val white1x1Reg: TextureRegion by lazy {
        val t = Texture(Pixmap(1, 1, Pixmap.Format.RGBA8888).apply { setColor(1f, 1f, 1f, 1f); fill() })
        TextureRegion(t)
    }

    internal val uiRoot: Group = allgroup.findActor<Group>("uiRoot")
    /**
     * This requires allgroup to already be attached to a stage, or construction fails.
     */
    val stage: Stage = allgroup.stage!!

    val chatDialog = ChatDialog(stage, skin, gameState)
    val inventory = InventoryDialog(stage, skin, gameState)
    val tradeDialog = TradeDialog(stage, skin, gameState)
    val repaTradeDialog = RepaTradeDialog(stage, skin, gameState)
    val armorExchangeShopDialog = ArmorExchangeDialog(stage, skin, gameState)
    val weaponExchangeShopDialog = WeaponExchangeDialog(stage, skin, gameState)
    val barmanGoodsDialog = BarmanGoodsDialog(stage, skin, gameState)
    val halloweenShopDialog = HalloweenShopDialog(stage, skin, gameState)
    val personalStashDialog = PersonalStashDialog(stage, skin, gameState)
    /**
     * This uses the personal stash dialog, so that dialog must be declared above it.
     */
    val barStashUpgradeDialog = BarStashUpgradeDialog(stage, skin, gameState, personalStashDialog)
    val worldStashDialog = StashDialog(stage, skin, gameState)
    val postalDialog = PostalDialog(stage, skin, gameState)
    val exchangeDialog = ExchangeDialog(stage, skin, gameState)
    val synthesisDialog = SynthesisDialog(stage, skin, gameState)
    val chargeDialog = ChargeDialog(stage, skin, gameState)
    val chargeStubDialog = ChargeStubDialog(stage, skin, gameState)
    val synthesisStubDialog = SynthesisStubDialog(stage, skin, gameState)
    val synthesisChoiceDialog = SynthesisChoiceDialog(stage, skin, gameState)
    val gearExchangeItemInfoDialog = GearExchangeItemInfoDialog(stage, skin, gameState)
    private val ammoRewardPickerDialog = AmmoRewardPickerDialog(stage, skin, gameState)
    private val podvalEnterDialog = PodvalEnterDialog(stage, skin, gameState)
    fun openAmmoRewardPicker(variant: String) {
        ammoRewardPickerDialog.openFor(stage, variant)
    }

    val exchangeRequestDialog = ExchangeRequestDialog(stage, skin, gameState)
    val squadInviteDialog = SquadInviteDialog(stage, skin, gameState)
    val factionInviteDialog = FactionInviteDialog(stage, skin, gameState)
    val squadLeaveConfirmDialog = ConfirmDialog(
        "Покинуть отряд?",
        "Убить пещерам сталкера",
        "Оставить новобранцу дела",
        { skin },
        { stage }
    )
    val squadPanel = SquadPanel(stage, skin, gameState)
    val playerInfoDialog = PlayerInfoDialog(
        stage, skin, gameState,
        { tryInviteSquadMember(it) },
        { tryInviteFactionMember(it) }
    )
    val skillsDialog = SkillsDialog(stage, skin, gameState)
    val pdaDialog = PdaDialog(stage, skin, gameState)
    val mzaDialog = MzaDialog(stage, skin, gameState)

    companion object {
        // This counts only an item whose template typeItem matches exactly. A null slot or a
        // different type adds 0.
        private fun heroItemCountAdd(s: String, impl: Impl?): Int =
            (impl?.takeIf { it.template.typeItem == s }?.count) ?: 0
    }

    private fun isTutorialMap() = gameState.currentMapId == "map-battle-3"

    private fun isClientStarterPveZone(mapId: String, py: Float) =
        StarterVillageCatalog.isInPveZone(mapId, py)

    /**
     * The respawn safe zone counts only where the fort or factory bonfire rule does not suppress
     * it. Otherwise the answer falls back to the fixed safe rectangles, so a suppressed respawn
     * zone can still be safe if a rectangle covers the point.
     */
    private fun isClientSafeZone(mapId: String, px: Float, py: Float): Boolean =
        if (RespawnSafeZones.contains(mapId, px, py) &&
            !FortTerritoryRules.isFortOrFactoryBonfireSafeSuppressed(gameState, px, py)
        ) {
            true
        } else {
            SafeZoneRects.contains(mapId, px, py)
        }

    private fun isClientSynthesisZone(mapId: String, pl: Player): Boolean {
        // The box test rejects most positions before the cheaper-to-skip hypot call runs. Only
        // points inside both the box and the 50-unit circle around (15505, 482) count.
        if (mapId == "map" && pl.x in 15300f..15850f && pl.y in 130f..511f) {
            val dist = Math.hypot((pl.x - 15505f).toDouble(), (pl.y - 482f).toDouble()).toFloat()
            if (dist <= 50f) return true
        }
        if (SvalkaMapCatalog.isAtSynthesis(mapId, pl.x, pl.y)) return true
        if (StarterVillageCraftCatalog.isAtElevatorSynthesis(mapId, pl.x, pl.y)) return true
        return false
    }

    private fun refreshWorkbenchZone(pl: Player?) {
        if (pl == null) {
            gameState.inWorkbenchZone = false
            return
        }
        val mapId = gameState.currentMapId
        // A point counts when it is within 50 world units of (8270, 7490) on "map". For example,
        // (8300, 7530) is 50 units away and still inside.
        val legacy = mapId == "map" &&
            Math.hypot((pl.x - 8270f).toDouble(), (pl.y - 7490f).toDouble()).toFloat() <= 50f
        val fromVil = StarterVillageCraftCatalog.isAtWorkbench(mapId, pl.x, pl.y)
        val fromSv = SvalkaMapCatalog.isAtWorkbench(mapId, pl.x, pl.y)
        // The zone flag ignores the tutorial catalog, yet the hint branch below checks it. On the
        // tutorial map the hint coordinates can change while the flag stays as the other three
        // sources set it.
        gameState.inWorkbenchZone = legacy || fromVil || fromSv
        // The hint coordinates are only overwritten, never cleared. Outside every zone they keep
        // the last value that was written.
        if (legacy) {
            gameState.workbenchHintWorldX = 8270f
            gameState.workbenchHintWorldY = 7490f
        } else if (TutorialMapCatalog.isAtWorkbench(mapId, pl.x, pl.y)) {
            gameState.workbenchHintWorldX = 1572f
            gameState.workbenchHintWorldY = 1540f
        } else if (fromVil) {
            gameState.workbenchHintWorldX = 2774f
            gameState.workbenchHintWorldY = 3179f
        } else if (fromSv) {
            gameState.workbenchHintWorldX = 6959f
            gameState.workbenchHintWorldY = 7417f
        }
    }

    private fun refreshStanokZone(pl: Player?) {
        if (pl == null) {
            gameState.inStanokZone = false
            return
        }
        val mapId = gameState.currentMapId
        val legacy = mapId == "map" &&
            Math.hypot((pl.x - 7956f).toDouble(), (pl.y - 7505f).toDouble()).toFloat() <= 50f
        val fromVil = StarterVillageCraftCatalog.isAtStanok(mapId, pl.x, pl.y)
        val fromSv = SvalkaMapCatalog.isAtStanok(mapId, pl.x, pl.y)
        // The zone flag ignores the tutorial catalog, yet the hint branch below checks it. On the
        // tutorial map the hint coordinates can change while the flag stays as the other three
        // sources set it.
        gameState.inStanokZone = legacy || fromVil || fromSv
        // The hint coordinates are only overwritten, never cleared. Outside every zone they keep
        // the last value that was written.
        if (legacy) {
            gameState.stanokHintWorldX = 7956f
            gameState.stanokHintWorldY = 7505f
        } else if (TutorialMapCatalog.isAtStanok(mapId, pl.x, pl.y)) {
            gameState.stanokHintWorldX = 2999f
            gameState.stanokHintWorldY = 906f
        } else if (fromVil) {
            gameState.stanokHintWorldX = 2598f
            gameState.stanokHintWorldY = 3176f
        } else if (fromSv) {
            gameState.stanokHintWorldX = 6496f
            gameState.stanokHintWorldY = 7434f
        }
    }

    private fun refreshEternalFireQuestZone(pl: Player?, hero: Hero?) {
        // The zone exists only on "map" while quest 504 is held. Every early exit clears the flag,
        // so a stale true never survives a map change or the player going missing.
        if (gameState.currentMapId != "map" || pl == null || hero == null) {
            gameState.inEternalFireQuestZone = false
            return
        }
        if (!hero.quests.contains(504)) {
            gameState.inEternalFireQuestZone = false
            return
        }
        val tx = 11483f
        val ty = 7405f
        val r = 88f
        // This is a circle of radius 88 centred on (11483, 7405). The hint is set only while
        // inside it, and otherwise keeps its previous value.
        val inZone = Math.hypot((pl.x - tx).toDouble(), (pl.y - ty).toDouble()).toFloat() <= r
        gameState.inEternalFireQuestZone = inZone
        if (inZone) {
            gameState.eternalFireHintWorldX = tx
            gameState.eternalFireHintWorldY = ty
        }
    }

    private var egerGroupVisitTriggered: Boolean = false

    private fun refreshEgerGroupVisitZone(pl: Player?, hero: Hero?) {
        if (gameState.currentMapId != "map" || pl == null || hero == null) {
            gameState.inEgerGroupVisitZone = false
            return
        }
        // Quest 510 is no longer held, so the latch is cleared. If the quest is given again, a
        // later entry into the zone can trigger completion again.
        if (!hero.quests.contains(510)) {
            gameState.inEgerGroupVisitZone = false
            egerGroupVisitTriggered = false
            return
        }
        val tx = 8751f
        val ty = -4785f
        val r = 300f
        val inZone = Math.hypot((pl.x - tx).toDouble(), (pl.y - ty).toDouble()).toFloat() <= r
        gameState.inEgerGroupVisitZone = inZone
        // Completes the visit only once per entry while the quest is active
        if (inZone && !egerGroupVisitTriggered) {
            egerGroupVisitTriggered = true
            tryCompleteEgerGroupVisit()
        }
    }

    private fun refreshPodvalEntranceZone(pl: Player?) {
        if (gameState.currentMapId != "map-svalka" || pl == null) {
            gameState.inPodvalEntranceZone = false
            return
        }
        val c = PodvalEntranceCatalog
        // The circle has radius 55 around (2548, 4710) and applies only on "map-svalka".
        val inZone = Math.hypot((pl.x - 2548f).toDouble(), (pl.y - 4710f).toDouble()).toFloat() <= 55f
        gameState.inPodvalEntranceZone = inZone
        if (inZone) {
            gameState.podvalEntranceHintWorldX = 2548f
            gameState.podvalEntranceHintWorldY = 4710f
        }
    }

    /**
     * The total sums stack counts across the backpack, the equip list and every fixed slot, so a
     * matching item anywhere on the hero counts. With no hero the result is 0.
     */
    private fun heroItemCountByTypeItem(typeItem: String): Int {
        val hero = gameState.hero ?: return 0
        var total = 0
        val inv = hero.inventory
        for (i in 0 until inv.items.size) total += heroItemCountAdd(typeItem, inv.items[i])
        for (i in 0 until inv.equip.size) total += heroItemCountAdd(typeItem, inv.equip[i])
        total += heroItemCountAdd(typeItem, inv.gun)
        total += heroItemCountAdd(typeItem, inv.gloves)
        total += heroItemCountAdd(typeItem, inv.boots)
        total += heroItemCountAdd(typeItem, inv.armor)
        total += heroItemCountAdd(typeItem, inv.helmet)
        total += heroItemCountAdd(typeItem, inv.artifact1)
        total += heroItemCountAdd(typeItem, inv.artifact2)
        total += heroItemCountAdd(typeItem, inv.artifact3)
        total += heroItemCountAdd(typeItem, inv.artifact4)
        return total
    }

    private fun openPodvalEnterDialog() {
        // The key count is read once when the dialog opens. It is not updated if the inventory
        // changes while the dialog is shown.
        if (isHeroDeadClient()) return
        val keys = heroItemCountByTypeItem("item_podval_key")
        // The result handler is installed before showing, so each open replaces the previous
        // callback. Only a confirm sends the enter request.
        podvalEnterDialog.setOnResult { confirm ->
            if (!confirm) return@setOnResult
            gameState.hero?.requestEnterPodval { status ->
                when (status) {
                    PodvalEnterResultBin.SUCCESS -> Unit
                    PodvalEnterResultBin.LOCKED ->
                        gameState.contextCall(PopupAction("Получится только через сутки", PopupType.DEBUG.command))
                    PodvalEnterResultBin.NO_TICKET ->
                        gameState.contextCall(PopupAction("Нет ключа для входа", PopupType.DEBUG.command))
                    else -> Unit
                }
            }
        }
        // With no hero, the dialog receives level 1 and a lock time of 0.
        podvalEnterDialog.showWithKeyCount(stage, keys, gameState.hero?.level ?: 1, gameState.hero?.podvalEntryLockedUntilMs ?: 0L)
    }

    private fun refreshShustriyCorpseZone(pl: Player?, hero: Hero?) {
        // The corpse is lootable only on "map-battle-3" while quest 517 is held. Otherwise the
        // flag is forced off.
        if (gameState.currentMapId != "map-battle-3" || pl == null || hero == null) {
            gameState.shustriyCorpseLootActive = false
            return
        }
        if (!hero.quests.contains(517)) {
            gameState.shustriyCorpseLootActive = false
            return
        }
        gameState.shustriyCorpseLootActive = StarterVillageQuestsClient.isNearShustriyCorpse(pl.x, pl.y, gameState.map)
    }

    private var shustriyLootInFlight = false

    private fun tryLootShustriyCorpse() {
        if (isHeroDeadClient()) return
        val hero = gameState.hero ?: return
        // This guard stops repeat presses from sending a second loot request while one is still
        // pending. The flag is cleared in the callback, so a response that never arrives leaves
        // looting blocked.
        if (shustriyLootInFlight) return
        // The zone flag and the quest are checked again here because the flag is only refreshed
        // elsewhere and may lag behind the quest state.
        if (gameState.shustriyCorpseLootActive && hero.quests.contains(517)) {
            shustriyLootInFlight = true
            hero.lootShustriyCorpse { resp ->
                shustriyLootInFlight = false
                if (resp !is ShustriyLootResponseBin) return@lootShustriyCorpse
                when (resp) {
                    ShustriyLootResponseBin.SUCCESS -> gameState.contextCall(ShustriyLootCorpseAction)
                    else -> Unit
                }
            }
        }
    }

}
