package com.belvofen.pzocore.ui.hud

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.Input
import com.badlogic.gdx.scenes.scene2d.Stage
import com.badlogic.gdx.scenes.scene2d.ui.Touchpad
import com.belvofen.pzocore.game.GameState
import com.belvofen.pzocore.mapobjects.SpawnerLootBox
import com.belvofen.pzocore.mapobjects.StashBox
import com.belvofen.pzocore.mapobjects.units.Player
import com.belvofen.pzocore.ui.dialogs.BonfireCookDialog
import com.belvofen.pzocore.ui.dialogs.ChargeDialog
import com.belvofen.pzocore.ui.dialogs.ChatDialog
import com.belvofen.pzocore.ui.dialogs.JunkDismantleDialog
import com.belvofen.pzocore.ui.dialogs.MzaDialog
import com.belvofen.pzocore.ui.dialogs.NpcDialog
import com.belvofen.pzocore.ui.dialogs.PlayerInfoDialog
import com.belvofen.pzocore.ui.dialogs.SkillsDialog
import com.belvofen.pzocore.ui.dialogs.StanokChoiceDialog
import com.belvofen.pzocore.ui.dialogs.SynthesisChoiceDialog
import com.belvofen.pzocore.ui.dialogs.SynthesisDialog
import com.belvofen.pzocore.ui.dialogs.TerminalCodeDialog
import com.belvofen.pzocore.ui.dialogs.VssBlueprintCraftDialog
import com.belvofen.pzocore.ui.dialogs.WorkbenchChoiceDialog
import com.belvofen.pzocore.ui.dialogs.dialogs.pda.PdaDialog
import com.belvofen.pzocore.ui.dialogs.exchange.ExchangeDialog
import com.belvofen.pzocore.ui.dialogs.gear.GearExchangeDialog
import com.belvofen.pzocore.ui.dialogs.gear.GearExchangeItemInfoDialog
import com.belvofen.pzocore.ui.dialogs.inventory.InventoryDialog
import com.belvofen.pzocore.ui.dialogs.postal.PostalDialog
import com.belvofen.pzocore.ui.dialogs.stash.PersonalStashDialog
import com.belvofen.pzocore.ui.dialogs.stash.StashDialog
import com.belvofen.pzocore.ui.dialogs.trade.ArmorExchangeDialog
import com.belvofen.pzocore.ui.dialogs.trade.RepaTradeDialog
import com.belvofen.pzocore.ui.dialogs.trade.TradeDialog
import com.belvofen.pzocore.ui.dialogs.trade.WeaponExchangeDialog
import com.belvofen.pzocore.ui.dialogs.workbench.WeaponModifyTreeDialog
import com.belvofen.pzocore.utils.Sounds
import kotlin.math.atan2
import kotlin.math.sqrt

class Hud(
    private val gameState: GameState,
    private val stage: Stage,
    private val chatDialog: ChatDialog,
    private val inventory: InventoryDialog,
    private val tradeDialog: TradeDialog,
    private val repaTradeDialog: RepaTradeDialog,
    private val armorExchangeShopDialog: ArmorExchangeDialog,
    private val weaponExchangeShopDialog: WeaponExchangeDialog,
    private val personalStashDialog: PersonalStashDialog,
    private val worldStashDialog: StashDialog,
    private val postalDialog: PostalDialog,
    private val exchangeDialog: ExchangeDialog,
    private val synthesisDialog: SynthesisDialog,
    private val chargeDialog: ChargeDialog,
    private val synthesisChoiceDialog: SynthesisChoiceDialog,
    private val workbenchModifyDialog: WeaponModifyTreeDialog,
    private val gearExchangeItemInfoDialog: GearExchangeItemInfoDialog,
    private val gearExchangeDialog: GearExchangeDialog,
    private val workbenchChoiceDialog: WorkbenchChoiceDialog,
    private val junkDismantleDialog: JunkDismantleDialog,
    private val stanokChoiceDialog: StanokChoiceDialog,
    private val bonfireCookDialog: BonfireCookDialog,
    private val terminalCodeDialog: TerminalCodeDialog,
    internal val vssBlueprintCraftDialog: VssBlueprintCraftDialog,
    private val playerInfoDialog: PlayerInfoDialog,
    private val skillsDialog: SkillsDialog,
    private val pdaDialog: PdaDialog,
    private val mzaDialog: MzaDialog,
    private val npcDialog: NpcDialog
) {
    private fun keyboardControl(delta: Float): Boolean {
        val hero = gameState.hero ?: return false
        // Escape closes chat before any other dialog, and the frame ends there, so the same key
        // press cannot also close a dialog further down the chain.
        if (chatDialog.stage != null) {
            if (Gdx.input.isKeyJustPressed(Input.Keys.ESCAPE)) {
                chatDialog.hide()
                return true
            }
        }
        // While chat has the keyboard, a hero that was walking is stopped once. Returning true
        // keeps the game keys from reaching other handlers.
        if (isChatBlockingKeyboard()) {
            if (wasKeyboardMoving) {
                wasKeyboardMoving = false
                hero.stay()
            }
            return true
        }
        // A dead hero is stopped and false is returned, so no hotkeys are processed.
        if (isHeroDeadClient()) {
            if (wasKeyboardMoving) {
                wasKeyboardMoving = false
                hero.stay()
            }
            return false
        }
        val pl = gameState.remoteObjectProcessor.getObject(hero.playerId) as? Player
        if (Gdx.input.isKeyJustPressed(Input.Keys.I)) {
            if (inventory.stage != null) {
                inventory.hide()
            } else {
                inventory.show(stage)
            }
        }
        if (Gdx.input.isKeyJustPressed(Input.Keys.P)) {
            if (pdaDialog.stage != null) {
                pdaDialog.hide()
            } else {
                pdaDialog.show(stage)
            }
        }
        if (Gdx.input.isKeyJustPressed(Input.Keys.Q)) {
            hero.dropBolt()
        }
        if (Gdx.input.isKeyJustPressed(Input.Keys.R)) {
            val gun = hero.inventory.activeGun
            // A reload starts only when not already reloading or switching weapons and the
            // magazine is below capacity (oboima). If pl is null, neither state check blocks the
            // reload.
            if (!(pl?.currentState is Player.State.Reloading) &&
                !(pl?.currentState is Player.State.SwitchingWeapon) &&
                (gun != null) &&
                (gun.bullets < gun.template.oboima)
            ) {
                if (hero.hasAmmoForEquippedGun()) {
                    // Any held shoot flag is cleared so that firing does not resume by itself once
                    // the reload finishes.
                    pcShootHeld = false
                    hero.reload()
                } else {
                    showMessage("Кончились патроны")
                }
            }
        }
        if (Gdx.input.isKeyJustPressed(Input.Keys.Y)) {
            cycleEquippedAmmoType()
        }
        if (Gdx.input.isKeyJustPressed(Input.Keys.T)) {
            trySwapWeapon()
        }
        if (Gdx.input.isKeyJustPressed(Input.Keys.NUM_1) || Gdx.input.isKeyJustPressed(Input.Keys.NUMPAD_1)) {
            tryUseFastSlot(0)
        }
        if (Gdx.input.isKeyJustPressed(Input.Keys.NUM_2) || Gdx.input.isKeyJustPressed(Input.Keys.NUMPAD_2)) {
            tryUseFastSlot(1)
        }
        if (Gdx.input.isKeyJustPressed(Input.Keys.NUM_3) || Gdx.input.isKeyJustPressed(Input.Keys.NUMPAD_3)) {
            tryUseFastSlot(2)
        }
        if (Gdx.input.isKeyJustPressed(Input.Keys.NUM_4) || Gdx.input.isKeyJustPressed(Input.Keys.NUMPAD_4)) {
            tryUseFastSlot(3)
        }
        // Only the first open dialog in this order is closed for each Escape press. Inventory and
        // PDA take priority, and the info and skill windows close last.
        if (Gdx.input.isKeyJustPressed(Input.Keys.ESCAPE)) {
            if (inventory.stage != null) {
                inventory.hide()
            } else if (pdaDialog.stage != null) {
                pdaDialog.hide()
            } else if (tradeDialog.stage != null) {
                tradeDialog.hide()
            } else if (repaTradeDialog.stage != null) {
                repaTradeDialog.hide()
            } else if (npcDialog.stage != null) {
                npcDialog.hide()
            } else if (armorExchangeShopDialog.stage != null) {
                armorExchangeShopDialog.hide()
            } else if (weaponExchangeShopDialog.stage != null) {
                weaponExchangeShopDialog.hide()
            } else if (postalDialog.stage != null) {
                postalDialog.hide()
            } else if (personalStashDialog.stage != null) {
                personalStashDialog.hide()
            } else if (worldStashDialog.stage != null) {
                worldStashDialog.hide()
            } else if (exchangeDialog.stage != null) {
                exchangeDialog.hide()
            } else if (synthesisDialog.stage != null) {
                synthesisDialog.hide()
            } else if (gearExchangeItemInfoDialog.stage != null) {
                gearExchangeItemInfoDialog.hide()
            } else if (gearExchangeDialog.stage != null) {
                gearExchangeDialog.hide()
            } else if (junkDismantleDialog.stage != null) {
                junkDismantleDialog.hide()
            } else if (stanokChoiceDialog.stage != null) {
                stanokChoiceDialog.hide()
            } else if (workbenchChoiceDialog.stage != null) {
                workbenchChoiceDialog.hide()
            } else if (workbenchModifyDialog.stage != null) {
                workbenchModifyDialog.hide()
            } else if (bonfireCookDialog.stage != null) {
                bonfireCookDialog.hide()
            } else if (terminalCodeDialog.stage != null) {
                terminalCodeDialog.hide()
            } else if (vssBlueprintCraftDialog.stage != null) {
                vssBlueprintCraftDialog.hide()
            } else if (chargeDialog.stage != null) {
                chargeDialog.hide()
            } else if (skillsDialog.stage_2 != null) {
                skillsDialog.hide()
            } else if (mzaDialog.stage != null) {
                mzaDialog.hide()
            } else if (playerInfoDialog.stage != null) {
                playerInfoDialog.hide()
            }
        }
        if (Gdx.input.isKeyJustPressed(Input.Keys.E)) {
            // This check repeats the one above, because the E handler returns false before zone
            // refresh if the hero has died.
            if (isHeroDeadClient()) return false
            val nearSynth = pl != null && isClientSynthesisZone(gameState.currentMapId, pl)
            // Zone flags are refreshed just before they are read below. gameState.inWorkbenchZone
            // and the related flags reflect the hero's position at this key press.
            refreshWorkbenchZone(pl)
            refreshStanokZone(pl)
            refreshEternalFireQuestZone(pl, hero)
            refreshEgerGroupVisitZone(pl, hero)
            refreshEgerCorpseInspectZone(pl, hero)
            refreshShustriyCorpseZone(pl, hero)
            refreshPodvalEntranceZone(pl)
            val nearBench = gameState.inWorkbenchZone
            val nearStanok = gameState.inStanokZone
            val nearPodval = gameState.inPodvalEntranceZone
            // The E actions are tried in priority order. A targeted item or box comes first, then
            // cooking, terminals, quest corpses, the podval entrance, quest zones and crafting
            // stations, then NPC or player dialogs, and sitting down only when nothing else
            // applies.
            if (hero.targetItemId != null) {
                hero.targetItemId?.let { itemId ->
                    val box = gameState.remoteObjectProcessor.getObject(itemId)
                    // Stash and spawner boxes open through a timed cast. Any other targeted object
                    // is picked up at once.
                    if (box is StashBox || box is SpawnerLootBox) {
                        startStashOpenCast(box.id)
                    } else {
                        hero.upItem()
                        Sounds.playTake()
                    }
                }
            } else if (hero.targetBonfireCook != null) {
                hero.targetBonfireCook?.let { bf ->
                    bonfireCookDialog.openFor(bf.id)
                    bonfireCookDialog.show(stage)
                }
            } else if (hero.targetTerminal != null) {
                hero.targetTerminal?.let { t ->
                    terminalCodeDialog.openFor(t.id)
                    terminalCodeDialog.showAt(stage)
                }
            } else if (gameState.egerCorpseInspectActive && hero.quests.contains(511)) {
                tryInspectEgerCorpse()
            } else if (gameState.shustriyCorpseLootActive && hero.quests.contains(517)) {
                tryLootShustriyCorpse()
            } else if (nearPodval) {
                openPodvalEnterDialog()
            } else if (gameState.inEternalFireQuestZone && hero.quests.contains(504)) {
                tryCompleteEternalFireQuest()
            } else if (nearSynth) {
                synthesisChoiceDialog.show(stage)
            } else if (nearStanok) {
                stanokChoiceDialog.show(stage)
            } else if (nearBench) {
                workbenchChoiceDialog.show(stage)
            } else if (hero.targetDialogMapObject != null) {
                val obj = hero.targetDialogMapObject
                when (obj) {
                    is Player -> {
                        // Interacting with one's own player object does nothing. A downed player
                        // who is waiting for help gets the revive prompt instead of the info
                        // window.
                        if (obj.id != hero.playerId) {
                            if (obj.currentState is Player.State.Dead && obj.waitingForHelp) {
                                showReviveConfirmDialog(obj)
                            } else {
                                playerInfoDialog.setWindow(obj)
                                playerInfoDialog.show(stage)
                            }
                        }
                    }
                    else -> {
                        val dialogId = obj?.dialogId
                        if (dialogId != null) {
                            npcDialog.openDialog(dialogId)
                            npcDialog.show(stage)
                            // The tutorial moves from step 2 to step 3 only on the tutorial map,
                            // and only after talking to the guide.
                            if (isTutorialMap() && tutorialStep == 2 && dialogId == "guide") {
                                tutorialStep = 3
                                showTutorial("Супер! Все НПС могут рассказать интересные истории или дать задания, за которые вы получите деньги и опыт выживания \n" +
                                    "Проводник даст задание: выполните его, чтобы научиться стрелять и ориентироваться. \n" +
                                    "После сдачи задания он проведет вас в Зону Отчуждения.\n" +
                                    "В дальнейшем инструкции по игре можно найти в ПДА - Справка")
                            }
                        }
                    }
                }
            } else if (pl?.currentState is Player.State.IDLE) hero.sit()
        }
        var vx = (if (Gdx.input.isKeyPressed(Input.Keys.D)) 1f else 0f)
        var vy = (if (Gdx.input.isKeyPressed(Input.Keys.W)) 1f else 0f)
        vx -= (if (Gdx.input.isKeyPressed(Input.Keys.A)) 1f else 0f)
        vy -= (if (Gdx.input.isKeyPressed(Input.Keys.S)) 1f else 0f)
        netSendAcc += delta
        // stay() is sent once, on the first frame with no keys held after moving. Idle frames that
        // follow send nothing from the keyboard path.
        if (vx == 0f && vy == 0f) {
            if (wasKeyboardMoving) {
                wasKeyboardMoving = false
                netSendAcc = 0f
                idleSendAcc = 0f
                hero.stay()
            }
            return false
        }
        wasKeyboardMoving = true
        idleSendAcc = 0f
        // The vector is normalised so a diagonal (1,1) has length 1 like a single axis. Only its
        // angle is sent, so the normalisation does not change rad. When opposite keys cancel out,
        // the early return above prevents division by zero.
        val lenR = sqrt(vx * vx + vy * vy)
        vx /= lenR
        vy /= lenR
        val rad = atan2(vy, vx)
        // A reload that has lasted 6 seconds or more no longer blocks movement
        val reloadStuck =
            (pl?.currentState is Player.State.Reloading) &&
                reloadStateEnterMs != 0L &&
                (System.currentTimeMillis() - reloadStateEnterMs) >= 6000L
        // Movement is blocked during a normal reload, and the accumulators are reset so that
        // sending restarts cleanly. Returning true still marks the keyboard as handling input this
        // frame.
        if (pl?.currentState is Player.State.Reloading && !reloadStuck) {
            wasKeyboardMoving = false
            netSendAcc = 0f
            idleSendAcc = 0f
            return true
        }
        // Holding a direction while sitting keeps wasKeyboardMoving set, so releasing the keys
        // sends stay() and the hero stands up.
        if (pl?.currentState is Player.State.Sitting) {
            wasKeyboardMoving = true
        }
        // Move input is sent at most 30 times per second. netSendAcc keeps growing while the keys
        // are held, so the first send after a pause goes out on the first frame that has movement.
        if (netSendAcc >= (1f / 30f)) {
            netSendAcc = 0f
            hero.sendMoveInput(rad)
        }
        return true
    }

    private var idleSendAcc = 0f
    private var netSendAcc = 0f
    private var reloadStateEnterMs = 0L
    private var tutorialStep = 0
    private var wasKeyboardMoving = false
    private var pcShootHeld = false

    private var touchpad: Touchpad? = null

    private lateinit var lastState: JoystickState

    fun joypadControl(delta: Float) {
        val hero = gameState.hero ?: return
        if (isChatBlockingKeyboard()) {
            stopAllHeroInput()
            // Chat blocks the stick before the touchpad is read, so the hero is stopped even when
            // no touchpad exists.
            return
        }
        val sx = touchpad?.knobPercentX ?: return
        val sy = touchpad?.knobPercentY ?: return
        if (isHeroDeadClient()) {
            stopAllHeroInput()
            return
        }

        netSendAcc += delta
        // Exponential smoothing toward the raw knob position, rate 18 per second, capped at 1 so a
        // long frame snaps straight to the target instead of overshooting. At 60 fps, delta 0.0167
        // gives about 0.3 of the remaining gap closed per frame.
        val smooth = (18f * delta).coerceIn(0f, 1f)
        lastState.sx += (sx - lastState.sx) * smooth
        lastState.sy += (sy - lastState.sy) * smooth
        // Deadzone: stick radius 0.35, compared squared
        if (lastState.sx * lastState.sx + lastState.sy * lastState.sy < 0.122499995f) {
            val pl = gameState.remoteObjectProcessor.getObject(hero.playerId) as? Player
            val reloadStuck =
                (pl?.currentState is Player.State.Reloading) &&
                    reloadStateEnterMs != 0L &&
                    (System.currentTimeMillis() - reloadStateEnterMs) >= 6000L
            // While a reload is running, stay() is not sent and rad is cleared. The next time the
            // stick leaves the deadzone, movement resumes from a clean state.
            if (pl?.currentState is Player.State.Reloading && !reloadStuck) {
                lastState.rad = null
                idleSendAcc = 0f
                return
            }
            if (pl?.currentState is Player.State.Sitting) {
                lastState.rad = null
                idleSendAcc = 0f
                return
            }
            idleSendAcc += delta
            // The first frame inside the deadzone after moving sends stay() at once. After that,
            // while idle, stay() is resent every 0.5 s so the stop is repeated rather than sent
            // once.
            if (lastState.rad != null) {
                lastState.rad = null
                idleSendAcc = 0f
                hero.stay()
            } else if (idleSendAcc >= 0.5f) {
                idleSendAcc = 0f
                hero.stay()
            }
            return
        }
        idleSendAcc = 0f
        // The angle is computed in double and then narrowed to float. rad is stored so that a
        // later return to the deadzone can tell that the hero was moving.
        val rad = atan2(lastState.sy.toDouble(), lastState.sx.toDouble()).toFloat()
        lastState.rad = rad

        if (netSendAcc >= (1f / 30f)) {
            netSendAcc = 0f
            hero.sendMoveInput(rad)
        }
    }

    private fun isWalkStickBeyondDeadzone(): Boolean {
        val sx = touchpad?.knobPercentX ?: return false
        val sy = touchpad?.knobPercentY ?: return false
        // The same squared 0.35 radius as joypadControl, but on the raw knob values rather than
        // the smoothed ones. It can therefore disagree with the joypad for a few frames after the
        // stick moves.
        return sx * sx + sy * sy >= 0.122499995f
    }
}
