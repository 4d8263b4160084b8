package com.belvofen.pzocore.ui.hud

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.scenes.scene2d.Group
import com.badlogic.gdx.scenes.scene2d.Stage
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.Skin
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.scenes.scene2d.ui.Touchpad
import com.badlogic.gdx.utils.Align
import com.belvofen.pzocore.entities.Hero
import com.belvofen.pzocore.game.GameState
import com.belvofen.pzocore.mapobjects.units.Player
import com.belvofen.pzocore.quests.RangerQuestsClient
import com.belvofen.pzocore.ui.dialogs.NpcDialog
import com.belvofen.pzocore.ui.dialogs.dialogs.MessageDialog
import com.belvofen.pzocore.utils.NightClock
import com.belvofen.pzoprotocol.quests.EndQuestResponseBin
import com.belvofen.pzoprotocol.quests.RangerInspectCorpseResponseBin
import com.belvofen.pzoresources.items.AmmoCatalog
import com.belvofen.pzoresources.items.Impl

class Hud(
    val gameState: GameState,
    private val stage: Stage,
    private var skin: Skin,
) {
    private var tutorialPopupsEnabled: Boolean = false
    private var tutorialDialog: MessageDialog? = null
    private var emissionWarningDialog: MessageDialog? = null

    private val gameTimeLabel: Label = Label("Время", skin)

    private var hudDayNightIsNight: Boolean? = null
    private var lastDayNightText: String? = null

    private var egerGroupVisitTriggered: Boolean = false
    // запрос осмотра останков уже отправлен, ждём ответа сервера
    private var egerCorpseInspectInFlight: Boolean = false

    private var hudAmmoCycleIndex: Int = 0

    /** Включает осмотр ближайших неосмотренных останков для квеста 511. */
    private fun refreshEgerCorpseInspectZone(pl: Player?, hero: Hero?) {
        // Every early exit clears the inspect flag, so a hint coordinate left over from earlier is
        // never shown as active.
        if (gameState.currentMapId != "map" || pl == null || hero == null) {
            gameState.egerCorpseInspectActive = false
            return
        }
        if (!hero.quests.contains(511)) {
            gameState.egerCorpseInspectActive = false
            return
        }
        // Returns null when no uninspected corpse remains for this hero's mask, which turns the
        // zone off.
        val idx = RangerQuestsClient.nearestUninspectedCorpseIndex(pl.x, pl.y, hero.egerInspectMask)
        if (idx == null) {
            gameState.egerCorpseInspectActive = false
            return
        }
        val c = RangerQuestsClient.corpses[idx]
        gameState.egerCorpseInspectActive = true
        gameState.egerCorpseHintWorldX = c.x
        gameState.egerCorpseHintWorldY = c.y
    }

    private fun tryCompleteEgerGroupVisit() {
        if (isHeroDeadClient()) return
        val hero = gameState.hero ?: return
        if (!gameState.inEgerGroupVisitZone) return
        if (!hero.quests.contains(510)) return

        hero.endQuest(510) { resp ->
            if (resp !is EndQuestResponseBin) return@endQuest
            when (resp) {
                com.belvofen.pzoprotocol.quests.EndQuestResponseBin.SUCCESS -> {
                    val h = hero
                    gameState.contextCall {
                        h.upInfo("Цель достигнута")
                    }
                }
                com.belvofen.pzoprotocol.quests.EndQuestResponseBin.NO_NEEDED_ITEMS -> {
                    gameState.contextCall {
                        showMessage("Твоими зачётами уже был сделан этот квест!")
                    }
                }
                else -> {
                    // Any result other than SUCCESS or NO_NEEDED_ITEMS resets the trigger flag so
                    // the visit can be attempted again.
                    egerGroupVisitTriggered = false
                }
            }
        }
    }

    private fun tryInspectEgerCorpse() {
        if (isHeroDeadClient()) return
        val hero = gameState.hero ?: return
        if (egerCorpseInspectInFlight) return
        if (!gameState.egerCorpseInspectActive || !hero.quests.contains(511)) return

        // The flag is set before the request, and the other checks above return early while it is
        // set, so repeated taps cannot send duplicate inspect requests.
        egerCorpseInspectInFlight = true
        hero.inspectEgerCorpse { resp ->
            egerCorpseInspectInFlight = false
            if (resp !is RangerInspectCorpseResponseBin) return@inspectEgerCorpse
            when (resp) {
                RangerInspectCorpseResponseBin.ALL_DONE -> {
                    val h = hero
                    gameState.contextCall {
                        h.upInfo("Все останки осмотрены. Иди к Егерям.")
                    }
                }
                RangerInspectCorpseResponseBin.ALREADY -> {
                    gameState.contextCall {
                        showMessage("Этот останок уже осмотрен")
                    }
                }
                RangerInspectCorpseResponseBin.TOO_FAR -> {
                    gameState.contextCall {
                        showMessage("Подойди ближе к останкам")
                    }
                }
                else -> Unit
            }
        }
    }

    private fun tryCompleteEternalFireQuest() {
        if (isHeroDeadClient()) return
        val hero = gameState.hero ?: return
        if (!gameState.inEternalFireQuestZone) return
        if (!hero.quests.contains(504)) return

        hero.endQuest(504) { resp ->
            if (resp !is EndQuestResponseBin) return@endQuest
            when (resp) {
                com.belvofen.pzoprotocol.quests.EndQuestResponseBin.SUCCESS -> {
                    val h = hero
                    gameState.contextCall {
                        h.upInfo("Цель достигнута")
                    }
                }
                com.belvofen.pzoprotocol.quests.EndQuestResponseBin.NO_NEEDED_ITEMS -> {
                    gameState.contextCall {
                        showMessage("Твоими зачётами уже был сделан этот квест!")
                    }
                }
                com.belvofen.pzoprotocol.quests.EndQuestResponseBin.NO_STASH_SLOTS -> {
                    gameState.contextCall {
                        showMessage("Недостаточно места в хранилище")
                    }
                }
                else -> Unit
            }
        }
    }

    private fun showTutorial(text: String) {
        if (!tutorialPopupsEnabled) return
        // Any open tutorial popup is hidden first, so at most one is on screen.
        tutorialDialog?.hide()
        tutorialDialog = MessageDialog(text, skin)
            .also { it.show(stage) }
    }

    fun showEmissionShelterWarning(text: String) {
        // Any earlier emission warning is hidden before the new one is shown, so warnings do not
        // stack.
        emissionWarningDialog?.hide()
        emissionWarningDialog = MessageDialog(text, skin, true)
            .also { it.show(stage) }
    }

    val rightDownButtons: RightDownPanel = RightDownPanel(hud = this, stage = stage)
    val rightTopButtons: RightTopPanel = RightTopPanel(hud = this, stage = stage)

    /**
     * The overlay is created on first use. It fills the parent and starts hidden.
     */
    private val deathOverlay: Table by lazy {
        Table(skin).apply {
            setFillParent(true)
            isVisible = false
        }
    }

    private val blessingOverlay: Table by lazy {
        Table(skin).apply {
            setFillParent(true)
            isVisible = false
        }
    }

    var touchpad: Touchpad? = null

    /**
     * touchpad is still null at this point in construction. Setting it later does not change what
     * was passed to the panel here.
     */
    val downPanel: DownLeftPanel = DownLeftPanel(hud = this, stage = stage, touchpad = touchpad)

    private fun updateGameTimeLabel() {
        val worldstate = gameState.worldstate
        // The world state, when present, decides day or night outright and the nightAlpha
        // thresholds are skipped.
        val night = if (worldstate != null) {
            worldstate.isNight()
        } else {
            val nightAlpha = gameState.weatherState.nightAlpha
            // порог зависит от прошлого состояния (гистерезис)
            when (hudDayNightIsNight) {
                // First call with no prior state uses a plain 0.5 cut.
                null -> nightAlpha >= 0.5f
                true -> nightAlpha >= 0.42f
                false -> nightAlpha > 0.58f
            }
        }
        hudDayNightIsNight = night
        NightClock.isNight = night
        val s = if (night) "Ночь" else "День"
        // The label and the right-top panel are touched only when the text changes.
        // NightClock.isNight and the stored state are still updated on every call.
        if (s == lastDayNightText) return
        lastDayNightText = s
        gameTimeLabel.setText(s)
        rightTopButtons.updateDayNight(night)
    }

    private fun cycleEquippedAmmoType() {
        if (isHeroDeadClient()) return
        val hero = gameState.hero ?: return
        val list = hero.distinctAmmoStacksForEquippedGun()
        if (list.isEmpty()) {
            showMessage("Нет подходящих патронов в инвентаре")
            return
        }
        // The index advances before use, so the first press picks element 1 when the list has two
        // or more entries. The modulo keeps it inside the list even if the list shrank since the
        // last press; for example, index 3 with a list of 2 gives 0.
        hudAmmoCycleIndex = (hudAmmoCycleIndex + 1) % list.size
        val impl = list[hudAmmoCycleIndex]
        hero.reloadWithAmmoStack(impl.id)
        showMessage("Перезарядка: " + AmmoCatalog.displayAmmoTypeShort(impl.template.typeItem))
    }

    private val ammoHudGray = Color.valueOf("cccccc")
    private val ammoTextRow = Table(skin).apply {
        align(Align.bottom)
        pad(0f)
    }

    private fun refreshAmmoHudText(gun: Impl.Weapon, totalAmmo: Int) {
        // The row is rebuilt from scratch on every refresh. Without clearing it, the parts would
        // pile up.
        ammoTextRow.clearChildren()
        var ammoId = gun.loadedAmmoType?.trim().orEmpty()
        // A blank or unknown loaded ammo id falls back to the standard ammo for the gun's caliber,
        // so the HUD always has an id to show.
        if (ammoId.isEmpty() || !AmmoCatalog.isAmmoItemId(ammoId)) {
            ammoId = AmmoCatalog.standardAmmoId(AmmoCatalog.caliberForWeapon(gun.template))
        }
        // If the ammo id has no known caliber, the raw id is shown as the prefix.
        val calPrefix = AmmoCatalog.caliberOfAmmo(ammoId)?.let { cal -> AmmoCatalog.displayCaliberLabelHud(cal) } ?: ammoId
        val variant = AmmoCatalog.variantOf(ammoId)
        fun addPart(textScale: Float, s: String, col: Color) {
            val label = Label(s, skin)
            label.color = col
            label.setFontScale(textScale)
            ammoTextRow.add(label)
        }
        addPart(0.85f, "${gun.bullets}/$totalAmmo · ", ammoHudGray)
        addPart(0.85f, calPrefix, ammoHudGray)
        when (variant) {
            AmmoCatalog.Variant.BB -> addPart(0.85f, " бб", Color(0.52f, 0.82f, 0.48f, 1.0f))
            AmmoCatalog.Variant.EXP -> addPart(0.85f, " эксп", Color(0.48f, 0.68f, 0.95f, 1.0f))
            AmmoCatalog.Variant.BUCKSHOT -> addPart(0.85f, " картечь", ammoHudGray)
            AmmoCatalog.Variant.WOLFRAM -> addPart(0.85f, " вп", Color(0.85f, 0.68f, 0.32f, 1.0f))
            else -> Unit
        }
        ammoTextRow.pack()
    }

    private val chatHistoryMessages = ArrayList<ChatHistoryMessage>()
    /**
     * Returns a copy, so callers cannot modify the internal list through it.
     */
    val chatHistory: List<ChatHistoryMessage> get() = chatHistoryMessages.toList()

    val npcDialog: NpcDialog = NpcDialog(
        context = NpcDialog.createContext(),
        skin = skin,
    )

    val newItemMessage: NewItemMessage = NewItemMessage(skin = skin)

    internal val fastUseGroup: Group = Group()

    private fun fastSlotRects(n: Int): Array<SlotRect> {
        return Array(n) { i ->
            val sl = i * 44f + 2f
            SlotRect(sl, 15f, 43f + sl, 49f)
        }
    }

    private fun fastMzaRect(n: Int): SlotRect {
        // The extra rect starts after n slots plus 10 more units. With n=4 it spans x 188..222 and
        // y 20..49.
        val sl = n * 44f + 2f + 10f
        return SlotRect(sl, 20f, 34f + sl, 49f)
    }

    val fastUseParentTable: Table = Table(skin)

}
