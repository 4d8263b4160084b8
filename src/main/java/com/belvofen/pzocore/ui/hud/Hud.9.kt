package com.belvofen.pzocore.ui.hud

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.TextureRegion
import com.badlogic.gdx.scenes.scene2d.Actor
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.Stage
import com.badlogic.gdx.scenes.scene2d.actions.Actions
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.Skin
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.scenes.scene2d.ui.TextButton
import com.badlogic.gdx.scenes.scene2d.ui.TextField
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.badlogic.gdx.scenes.scene2d.utils.Drawable
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable
import com.badlogic.gdx.utils.Align
import com.badlogic.gdx.utils.Scaling
import com.belvofen.pzocore.entities.Hero
import com.belvofen.pzocore.game.GameState
import com.belvofen.pzocore.localization.tr
import com.belvofen.pzocore.mapobjects.units.Player
import com.belvofen.pzocore.repos.ItemsRepo
import com.belvofen.pzocore.ui.ClosableDialog
import com.belvofen.pzocore.ui.dialogs.ChatDialog
import com.belvofen.pzocore.ui.dialogs.dialogs.pda.PdaDialog
import com.belvofen.pzocore.utils.DrawUtils
import com.belvofen.pzocore.utils.ItemIconUi
import com.belvofen.pzoprotocol.rewards.BlessingPickResponseBin
import com.belvofen.pzoprotocol.rewards.LevelRewardClaimResponseBin

class Hud {
    private var blessingRoundIdActive = 0
    private var blessingRevealDone = false
    private lateinit var skin: Skin
    private lateinit var gameState: GameState
    private lateinit var stage: Stage
    private lateinit var chatDialog: ChatDialog
    private lateinit var pdaDialog: PdaDialog
    private var lastReviveHintTargetId = 0
    private var lastReviveHintAtMs = 0L
    private lateinit var blessingCards: List<TextButton>
    private var blessingCloseBtn: TextButton? = null
    private lateinit var lastState: JoystickState

    private fun buildBlessingOverlay(): Table {
        val root = Table()
        root.setFillParent(true)
        root.background = DrawUtils.generateDrawableColor(Color(0f, 0f, 0f, 0.78f))
        root.isVisible = false

        val card = Table(skin)
        card.background = DrawUtils.generateDrawableColor(Color(0.10f, 0.09f, 0.08f, 0.98f))
        card.pad(20f)
        card.defaults().pad(6f)

        val title = Label(tr("Благословение зоны"), skin)
        title.color = Color(0.98f, 0.95f, 0.8f, 1f)
        title.setFontScale(1.15f)
        card.add(title).center().colspan(3).row()

        val subtitle = Label(tr("Выберите одно из 6 окон"), skin)
        subtitle.color = Color(0.82f, 0.82f, 0.84f, 1f)
        card.add(subtitle).center().colspan(3).row()

        val cards = ArrayList<TextButton>(6)
        for (i in 0 until 6) {
            val b = TextButton("?", skin)
            b.color = Color(0.22f, 0.22f, 0.24f, 1f)
            b.setTransform(true)
            b.setOrigin(Align.center)
            renderBlessingCardHidden(b)
            val idx = i
            b.addListener(object : ClickListener() {
                override fun clicked(event: InputEvent?, x: Float, y: Float) {
                    if (blessingRevealDone) return
                    // Cards stay clickable until a successful pick sets blessingRevealDone; a
                    // failed pick leaves them live so the player can try again.
                    val heroPlayer = gameState.hero ?: return
                    // The slot index sent is the card's position 0..5, captured per iteration in
                    // idx so each listener keeps its own value.
                    heroPlayer.pickBlessing(blessingRoundIdActive, idx) { resp ->
                        onBlessingPickResult(resp)
                    }
                }
            })
            cards.add(b)
            card.add(b).width(120f).height(84f)
            // Cards are laid out in rows of three
            if ((i + 1) % 3 == 0) card.row()
        }

        val closeBtn = TextButton(tr("Закрыть"), skin)
        closeBtn.isVisible = false
        closeBtn.addListener(object : com.badlogic.gdx.scenes.scene2d.utils.ChangeListener() {
            override fun changed(event: ChangeEvent, actor: com.badlogic.gdx.scenes.scene2d.Actor) {
                root.isVisible = false
            }
        })
        blessingCloseBtn = closeBtn
        card.add(closeBtn).center().colspan(3).padTop(10f).row()

        blessingCards = cards
        root.add(card).expand().center()
        return root
    }

    fun onBlessingPickResult(resp: BlessingPickResponseBin) {
        // Any nonzero code aborts before blessingRevealDone is set, so no card is flipped and the
        // close button stays hidden.
        if (resp.code != 0) {
            when (resp.code) {
                3 -> showMessage("Недостаточно места в инвентаре")
                else -> showMessage("Благословение недоступно")
            }
            return
        }
        blessingRevealDone = true
        val rewards = resp.rewards
        // Every card is revealed, not only the chosen one, using the reward list indexed by slot.
        for (i in blessingCards.indices) {
            val btn = blessingCards[i]
            // Clearing actions first keeps a second result from stacking a new flip on top of one
            // still running.
            btn.clearActions()
            btn.setDisabled(true)
            btn.addAction(
                Actions.sequence(
                    Actions.delay(i * 0.06f),
                    Actions.scaleTo(0.05f, 1f, 0.08f),
                    Actions.run {
                        // A reward list shorter than six leaves the missing slots as code 0, which
                        // has no icon.
                        val reward = rewards.getOrNull(i) ?: 0
                        renderBlessingCardReveal(btn, reward)
                        // Only the card at chosen Slot gets the green tint; the rest turn grey.
                        btn.color = if (i == resp.chosenSlot) {
                            Color(0.38f, 0.50f, 0.30f, 1f)
                        } else {
                            Color(0.24f, 0.24f, 0.26f, 1f)
                        }
                    },
                    Actions.scaleTo(1f, 1f, 0.12f),
                )
            )
        }

        // The close button is the only way out of the overlay and appears only after a successful
        // reveal.
        blessingCloseBtn?.isVisible = true
    }

    /**
     * Tries each type code in order and returns the first image that loads; any lookup failure is
     * swallowed and null means the card shows text only.
     */
    private fun safeItemDrawable(vararg typeCodes: String): Drawable? {
        for (typeCode in typeCodes) {
            try {
                return ItemsRepo.getImage(typeCode).drawable
            } catch (e: Exception) {
            }
        }
        return null
    }

    private fun blessingRewardDrawable(code: Int): Drawable? {
        return when (code) {
            1 ->
                Gdx.files.internal("ui/blessing_zone_icon.png")
                    .takeIf { it.exists() }
                    ?.let { TextureRegionDrawable(TextureRegion(Texture(it))) }
            2 ->
                safeItemDrawable("item_arm_rem")
            3 ->
                safeItemDrawable("item_repair_guns")
            else -> null
        }
    }

    private fun renderBlessingCardHidden(card: TextButton) {
        card.clearChildren()
        card.color = Color(0.22f, 0.22f, 0.24f, 1f)
        val mark = Label("?", skin)
        mark.color = Color(0.90f, 0.90f, 0.92f, 1f)
        mark.setFontScale(1.4f)
        mark.setAlignment(Align.center)
        card.add(mark).center()
    }

    private fun renderBlessingCardReveal(card: TextButton, rewardCode: Int) {
        card.clearChildren()
        val holder = Table(skin)
        holder.defaults().pad(2f)
        val icon = blessingRewardDrawable(rewardCode)
        if (icon != null) {
            val img = Image(icon)
            img.setScaling(Scaling.fit)
            holder.add(img).size(36f, 36f).center().row()
        }
        val caption = Label(blessingRewardLabel(rewardCode), skin)
        caption.color = Color(0.92f, 0.92f, 0.94f, 1f)
        caption.setWrap(true)
        caption.setAlignment(Align.center)
        holder.add(caption).width(96f).center().row()
        card.add(holder).expand().center()
    }

    fun onLevelRewardClaimResult(resp: LevelRewardClaimResponseBin) {
        when (resp.code) {
            0 -> showMessage("Награда получена")
            2 -> showMessage("Награда уже получена")
            3 -> showMessage("Недостаточный уровень")
            4 -> showMessage("Недостаточно места в инвентаре")
            5 -> showMessage("Награды за уровни отключены. Скоро — боевой пропуск.")
            else -> showMessage("Не удалось получить награду")
        }
    }

    private fun showReviveConfirmDialog(target: Player) {
        val heroPlayer = gameState.hero ?: return
        // The army medkit is searched in the bag first; the equipped slots are checked only when
        // the bag has none.
        val hasArmyInInv = heroPlayer.inventory.items.any {
            it.template.typeItem == "item_medicine_chest_2" && it.count >= 1
        }
        val hasArmyEquipped = if (!hasArmyInInv) heroPlayer.inventory.equip.any {
            it.template.typeItem == "item_medicine_chest_2" && it.count >= 1
        } else false

        val lightMedkitType = "item_medicine_chest"
        val countLightMedkits = countMedkits(heroPlayer, lightMedkitType)
        // Light medkit counts are summed across stacks in both bag and equipment, so three single
        // items qualify.
        val hasThreeLight = countLightMedkits >= 3

        val dialog = ClosableDialog("Поднять сталкера", skin)
        val table = dialog.contentTable
        table.clearChildren()
        table.defaults().pad(8f)

        val info = Label(tr("Чем поднять?"), skin)
        info.color = Color(0.92f, 0.92f, 0.94f, 1f)
        table.add(info).center().colspan(2).row()

        if (hasThreeLight) {
            val row = Table(skin)
            row.add(ItemIconUi.ofItem(lightMedkitType, 40f, 40f)).padRight(8f)
            row.add(Label("Обычные ×3 (есть $countLightMedkits)", skin).apply { color = Color(0.98f, 0.90f, 0.72f, 1f) }).left()
            table.add(row).left().padBottom(6f).colspan(2).row()
            // Button results 0 and 1 are the medkit index sent to revivePlayer; -1 is cancel.
            dialog.button(reviveButton(this, dialog, target, "Обычные ×3", 0), 0)
        }
        if (hasArmyInInv || hasArmyEquipped) {
            val row = Table(skin)
            row.add(ItemIconUi.ofItem("item_medicine_chest_2", 40f, 40f)).padRight(8f)
            row.add(Label(tr("Армейская ×1"), skin).apply { color = Color(0.98f, 0.90f, 0.72f, 1f) }).left()
            table.add(row).left().padBottom(6f).colspan(2).row()
            dialog.button(reviveButton(this, dialog, target, "Армейская ×1", 1), 1)
        }
        // With neither option available only the hint and the cancel button are shown.
        if (!hasThreeLight && !hasArmyInInv && !hasArmyEquipped) {
            table.add(Label(tr("Нужны 3 обычные или 1 армейская аптечка."), skin)).center().colspan(2).row()
        }
        // Cancel is always added so the dialog can be dismissed.
        dialog.button(reviveButton(this, dialog, target, "Отмена", -1), -1)
        dialog.show(stage)
    }

    private fun countMedkits(hero: Hero, type: String): Int {
        var sum = 0
        for (i in 0 until hero.inventory.items.size) {
            val it = hero.inventory.items.get(i)
            if (it.template.typeItem == type) sum += it.count
        }
        for (i in 0 until hero.inventory.equip.size) {
            val it = hero.inventory.equip.get(i)
            if (it.template.typeItem == type) sum += it.count
        }
        return sum
    }

    private fun maybeShowReviveHint(heroPlayer: Player?) {
        // A dead hero gets no hint about other downed players.
        if (heroPlayer == null || isHeroDeadClient()) return
        val now = System.currentTimeMillis()
        var bestDist = Float.MAX_VALUE
        var best: Player? = null
        for (obj in gameState.remoteObjectProcessor.activeRemoteControllers.values) {
            val other = obj as? Player ?: continue
            // Skips the hero itself, anyone not dead, and dead players not waiting for help.
            if (other.id == heroPlayer.id || other.currentState !is Player.State.Dead || !other.waitingForHelp) continue
            val dx = other.x - heroPlayer.x
            val dy = other.y - heroPlayer.y
            val dist2 = dx * dx + dy * dy
            // Only downed players within 200 units count, the closest one wins
            if (dist2 <= 40000f && dist2 < bestDist) {
                best = other
                bestDist = dist2
            }
        }
        if (best == null) return
        // Repeat the hint for the same target at most every 15 seconds
        if (best.id != lastReviveHintTargetId || now - lastReviveHintAtMs > 15000L) {
            lastReviveHintTargetId = best.id
            lastReviveHintAtMs = now
            showMessage("Рядом сталкер ждёт помощи")
        }
    }

    private fun stopAllHeroInput() {
        // Clearing the joystick direction keeps the last stick angle from moving the hero again
        // after stay().
        lastState.rad = null
        gameState.hero?.stay()
    }

    private fun isChatBlockingKeyboard(): Boolean {
        // An open chat dialog blocks keys even if its field has no focus.
        if (chatDialog.stage != null) return true
        if (pdaDialog.isFactionChatInputFocused()) return true
        val keyboardFocus = stage.keyboardFocus
        if (keyboardFocus is TextField) {
            // A focused text field that is no longer visible should not swallow keys
            if (!isActorShownOnStage(keyboardFocus)) {
                // Dropping focus here also lets the next keypress reach game controls without a
                // click.
                stage.setKeyboardFocus(null)
                return false
            }
            return true
        }
        return false
    }

    /**
     * An actor counts as shown only if it is on a stage and it and every ancestor are visible.
     */
    private fun isActorShownOnStage(a: Actor): Boolean {
        if (a.stage == null) return false
        var current: Actor? = a
        while (current != null) {
            if (!current.isVisible) return false
            current = current.parent
        }
        return true
    }

    companion object {
        private fun reviveButton(hud: Hud, dialog: ClosableDialog, target: Player, labelRaw: String, medIdx: Int): TextButton =
            TextButton(tr(labelRaw), hud.skin).also { btn ->
                btn.addListener(object : com.badlogic.gdx.scenes.scene2d.utils.ChangeListener() {
                    override fun changed(event: ChangeEvent?, actor: com.badlogic.gdx.scenes.scene2d.Actor?) {
                        chooseRevive(dialog, hud, target, medIdx)
                    }
                })
            }

        private fun chooseRevive(dialog: ClosableDialog, hud: Hud, target: Player, medIdx: Int) {
            dialog.hide()
            // A negative index means cancel: the dialog closes and no request is sent.
            if (medIdx < 0) return
            val heroPlayer = hud.gameState.hero ?: return
            heroPlayer.revivePlayer(target.id, medIdx) { resp ->
                if (resp.code != 0) hud.showMessage("Подъём недоступен")
            }
        }
    }

}
