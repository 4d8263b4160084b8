/*
 * Runs the scene2d dialog in which the hero charges an expired artifact by pairing it with an
 * "art_mgla" item. show() clears both slots and rebuilds the whole content. Clicking grid cells
 * fills the slots through addToSlot, and refreshResultAndButton then decides whether the result
 * icon appears and the charge button is enabled. startCharge records the player's position and
 * starts a timer that act() advances each frame. act() cancels the charge on movement, and after
 * CHARGE_DURATION seconds sends one hero.artifactCharge request whose reply is handled on the
 * render thread. Slot changes only set inventoryDirty, and act() rebuilds the grid later.
 */
package com.belvofen.pzocore.ui.dialogs

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.Stage
import com.badlogic.gdx.scenes.scene2d.ui.Dialog
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane
import com.badlogic.gdx.scenes.scene2d.ui.Skin
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.scenes.scene2d.ui.TextButton
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.badlogic.gdx.utils.Align
import com.belvofen.pzocore.game.GameState
import com.belvofen.pzocore.localization.tr
import com.belvofen.pzocore.mapobjects.units.Player
import com.belvofen.pzocore.repos.ItemsRepo
import com.belvofen.pzocore.ui.ClosableDialog
import com.belvofen.pzocore.ui.hud.Hud
import com.belvofen.pzocore.utils.DrawUtils
import com.belvofen.pzocore.utils.ItemIconUi
import com.belvofen.pzoprotocol.items.ArtifactChargeResponseBin
import com.belvofen.pzoresources.items.Impl

/**
 * Диалог зарядки артефакта: инвентарь сверху, два слота внизу и результат.
 * Стиль сталкерский: тёмные тона, бежево-коричневые акценты.
 */
class ChargeDialog(
    skin: Skin,
    private val gameState: GameState,
    private val hud: Hud,
) : ClosableDialog("Заряд", skin) {

    /**
     * CHARGE_DURATION is in seconds because act() adds frame deltas to it. Icons are drawn CELL -
     * 2 * PAD = 44 px square inside 48 px cells. Slot 0 holds the artifact and slot 1 holds the
     * mgla item.
     */
    companion object {
        private const val CHARGE_DURATION = 5f
        private const val CELL = 48f
        private const val PAD = 2f
        private const val CHARGE_SLOTS = 2
    }

    /**
     * Background colours for the dialog body and for every cell: inventory grid, ingredient slots
     * and result.
     */
    private val stalkerBg = Color(0.17f, 0.15f, 0.13f, 0.98f)
    private val stalkerCell = Color(0.11f, 0.09f, 0.08f, 0.98f)
    /** Затемнение иконки: видно, но «не активно». */
    private val dimColor = Color(0.4f, 0.4f, 0.4f, 0.7f)
    /** Затемнение артефакта, заряд которого ещё не истёк. */
    private val chargedArtifactTint = Color(0.38f, 0.38f, 0.44f, 0.78f)

    /**
     * slotActors and ingredientSlots are indexed in parallel. The actors are created in
     * buildContent, and the items are whatever the player placed in each slot.
     */
    private val slotActors = arrayOfNulls<Table>(CHARGE_SLOTS)
    /**
     * Prefilled with CHARGE_SLOTS nulls, so that set-by-index works and indexOfFirst { it == null
     * } can find a free slot.
     */
    private val ingredientSlots = ArrayList<Impl?>(CHARGE_SLOTS).apply { repeat(CHARGE_SLOTS) { add(null) } }
    /**
     * Both stay null until buildContent runs from show().
     */
    private var resultSlot: Table? = null
    private var inventoryScroll: ScrollPane? = null
    /** Блок инвентаря нужно перестроить, когда предметы в слотах меняются. */
    private var inventoryDirty = true

    /**
     * Start position and accumulated seconds of the current charge run; chargeRequestSent limits
     * each run to a single server request.
     */
    private var progressStartX = 0f
    private var progressStartY = 0f
    private var progressAcc = 0f
    private var progressBar: ProgressBar? = null
    private var isInProgress = false
    private var chargeRequestSent = false
    private var statusLabel: Label? = null
    private var chargeButton: TextButton? = null
    private var progressWidget: Table? = null

    /**
     * The dialog's own button row is emptied because the Close and Charge buttons live inside the
     * content table.
     */
    init {
        isModal = true
        isMovable = false
        buttonTable.clearChildren()
    }

    /** Истёк ли заряд артефакта; при chargeEndMs == 0 заряд истёкшим не считается. */
    private fun isArtifactExpired(art: Impl.Artifact): Boolean {
        if (art.chargeEndMs == 0L) return false
        // Wall-clock comparison: with chargeEndMs = 1000, a current time of 1000 already counts as
        // expired.
        return System.currentTimeMillis() >= art.chargeEndMs
    }

    private fun isArtifact(item: Impl): Boolean = item is Impl.Artifact
    /**
     * The same "art_mgla" literal is checked again in refreshResultAndButton and startCharge, so
     * all three must agree.
     */
    private fun isMgla(item: Impl): Boolean = item.template.typeItem == "art_mgla"

    /** Подсветка иконок в списке зарядки: белая для мглы, полная/тусклая для артефактов, затемнённая для остального. */
    private fun applyChargeListIconTint(img: Image, item: Impl) {
        when {
            isMgla(item) -> img.color = Color.WHITE
            // Expired artifacts, which can be charged, show at full colour; artifacts whose charge
            // is still running get the bluish tint.
            isArtifact(item) -> img.color = if (isArtifactExpired(item as Impl.Artifact)) Color.WHITE else chargedArtifactTint
            else -> img.color = dimColor
        }
    }

    /** Все предметы героя: инвентарь, экипировка и артефакты в слотах. Убраны ли они в слоты — проверяем по id. */
    private fun allInventoryItems(): List<Impl> {
        // With no hero or inventory the grid stays empty.
        val hero = gameState.hero ?: return emptyList()
        val inv = hero.inventory ?: return emptyList()
        val list = ArrayList<Impl>()
        for (item in inv.items) list.add(item)
        for (item in inv.equip) list.add(item)
        inv.artifact1?.let { list.add(it) }
        inv.artifact2?.let { list.add(it) }
        inv.artifact3?.let { list.add(it) }
        inv.artifact4?.let { list.add(it) }
        return list
    }

    /**
     * Ids of slotted items, used to hide those items from the grid so the same item cannot be
     * picked twice.
     */
    private fun idsInSlots(): Set<Int> = ingredientSlots.filterNotNull().map { it.id }.toSet()

    /** Перестраиваем только блок сетки (scroll pane viewport), не весь диалог. */
    private fun refreshInventoryBlock() {
        // Does nothing before the first buildContent, when no scroll pane exists yet.
        val table = inventoryScroll?.widget as? Table ?: return
        val inSlots = idsInSlots()
        val all = allInventoryItems().filter { it.id !in inSlots }
        // Clearing the children also drops the old cells' click listeners before new cells are
        // made.
        table.clearChildren()
        all.forEachIndexed { idx, item ->
            val cell = Table().apply {
                setSize(CELL, CELL)
                background = DrawUtils.generateDrawableColor(stalkerCell)
                val img = ItemIconUi.ofDrawable(ItemsRepo.getItemImage(item).drawable, CELL - PAD * 2, CELL - PAD * 2)
                img.setPosition(PAD, PAD)
                addActor(img)
                // Only artifacts and mgla items react to clicks; still-charged artifacts are
                // clickable too and are rejected later by the result check.
                val clickable = isArtifact(item) || isMgla(item)
                applyChargeListIconTint(img, item)
                if (clickable) {
                    addListener(object : ClickListener() {
                        override fun clicked(event: InputEvent, x: Float, y: Float) {
                            addToSlot(item)
                            super.clicked(event, x, y)
                        }
                    })
                }
            }
            table.add(cell).size(CELL, CELL).pad(PAD)
            // Wraps after every eighth cell: at idx 7, (7 + 1) % 8 == 0 starts a new row.
            if ((idx + 1) % 8 == 0) table.row()
        }
    }

    private fun addToSlot(item: Impl) {
        // Re-adding an item that is already slotted is ignored.
        if (ingredientSlots.any { it?.id == item.id }) return
        // Fills the first free slot with no type check. If a non-artifact is clicked first it
        // lands in slot 0, and canCharge stays false until the slot is cleared.
        val emptyIdx = ingredientSlots.indexOfFirst { it == null }
        // With both slots full further clicks do nothing.
        if (emptyIdx == -1) return
        ingredientSlots[emptyIdx] = item
        refreshSlotActor(emptyIdx)
        // The grid rebuild is deferred to the next act() call.
        inventoryDirty = true
        refreshResultAndButton()
    }

    private fun refreshSlotActor(idx: Int) {
        // Returns before buildContent has created the slot actors; an empty slot keeps only its
        // background.
        val table = slotActors[idx] ?: return
        table.clearChildren()
        ingredientSlots[idx]?.let { item ->
            val img = ItemIconUi.ofDrawable(ItemsRepo.getItemImage(item).drawable, CELL - PAD * 2, CELL - PAD * 2)
            img.setPosition(PAD, PAD)
            table.addActor(img)
        }
    }

    /** Результат: артефакт с истёкшим зарядом + мгла → тот же артефакт (100%); иначе — пусто. */
    private fun refreshResultAndButton() {
        resultSlot?.clearChildren()
        // fluff is null when slot 1 is empty, which is why it is compared with == true.
        val art = ingredientSlots[0] as? Impl.Artifact
        val fluff = ingredientSlots[1]?.let { it.template.typeItem == "art_mgla" }
        val canCharge = art != null && isArtifactExpired(art) && fluff == true
        if (canCharge && art != null) {
            // The result icon is looked up by template type, not by the item's own image.
            val img = ItemIconUi.ofDrawable(ItemsRepo.getImage(art.template.typeItem).drawable, CELL - PAD * 2, CELL - PAD * 2)
            img.setPosition(PAD, PAD)
            // resultSlot is set by buildContent, which show() runs before this method is first
            // called.
            resultSlot!!.addActor(img)
            val lbl = Label("100%", skin).apply { setFontScale(0.9f); color = Color(0.4f, 0.95f, 0.4f, 1f); setPosition(20f, 2f) }
            resultSlot!!.addActor(lbl)
            // While a charge is running the button stays disabled even for a valid pair.
            chargeButton?.isDisabled = isInProgress
        } else {
            chargeButton?.isDisabled = true
        }
        // Clears the status on every slot change outside a charge run, so callers that want a
        // message must set it afterwards.
        if (!isInProgress) statusLabel?.setText("")
    }

    private fun buildContent(): Table {
        return Table().apply {
            background = DrawUtils.generateDrawableColor(stalkerBg)
            pad(12f)
            val hero = gameState.hero
            // Without an inventory the content stays empty, so the scroll pane, slots and buttons
            // remain null and the later ?. calls do nothing.
            hero?.inventory ?: return this

            val inSlots = idsInSlots()
            val all = allInventoryItems().filter { it.id !in inSlots }
            // Builds the cells the same way refreshInventoryBlock does; a change to cell
            // appearance has to be made in both places.
            val invContent = Table().apply {
                all.forEachIndexed { idx, item ->
                    val cell = Table().apply {
                        setSize(CELL, CELL)
                        background = DrawUtils.generateDrawableColor(stalkerCell)
                        val img = ItemIconUi.ofDrawable(ItemsRepo.getItemImage(item).drawable, CELL - PAD * 2, CELL - PAD * 2)
                        img.setPosition(PAD, PAD)
                        addActor(img)
                        val clickable = isArtifact(item) || isMgla(item)
                        applyChargeListIconTint(img, item)
                        if (clickable) {
                            addListener(object : ClickListener() {
                                override fun clicked(event: InputEvent, x: Float, y: Float) {
                                    addToSlot(item)
                                    super.clicked(event, x, y)
                                }
                            })
                        }
                    }
                    add(cell).size(CELL, CELL).pad(PAD)
                    if ((idx + 1) % 8 == 0) row()
                }
            }
            // Only vertical scrolling is allowed, and overscroll is disabled.
            val scroll = ScrollPane(invContent, this@ChargeDialog.skin).apply { setScrollingDisabled(true, false); setFadeScrollBars(false); setOverscroll(false, false) }
            inventoryScroll = scroll

            // Слоты внизу: [артефакт] [мгла] = [результат]; клик по слоту очищает его
            val slotRow = Table()
            for (i in 0 until CHARGE_SLOTS) {
                val cell = Table().apply {
                    val slotIdx = i
                    setSize(CELL, CELL)
                    background = DrawUtils.generateDrawableColor(stalkerCell)
                    addListener(object : ClickListener() {
                        override fun clicked(event: InputEvent, x: Float, y: Float) {
                            // Clearing a slot sets inventoryDirty, so its item returns to the grid
                            // on the next act(). If slot 0 or 1 is cleared during a charge, act()
                            // cancels the charge when the timer ends.
                            ingredientSlots[slotIdx] = null
                            refreshSlotActor(slotIdx)
                            inventoryDirty = true
                            refreshResultAndButton()
                            super.clicked(event, x, y)
                        }
                    })
                }
                slotActors[i] = cell
                slotRow.add(cell).size(CELL, CELL).pad(PAD)
            }
            slotRow.add(Label(" = ", this@ChargeDialog.skin).apply { setFontScale(1.4f); color = Color(0.85f, 0.82f, 0.75f, 1f) }).pad(8f)
            resultSlot = Table().apply { setSize(CELL, CELL); background = DrawUtils.generateDrawableColor(stalkerCell) }
            slotRow.add(resultSlot).size(CELL, CELL).pad(PAD)
            val infoLabel = Label(
                tr("Артефакт с истёкшим зарядом + 1 Мгла. Результат: тот же артефакт заряженный. Шанс 100%."),
                this@ChargeDialog.skin
            ).apply { setWrap(true) }
            add(infoLabel).left().width(400f).row()
            // The list is kept between 100 and 160 px tall, and longer lists scroll.
            add(scroll).minHeight(100f).maxHeight(160f).fill().expand().padBottom(4f).row()
            // Тонкая линия-разделитель между списком инвентаря и слотами
            add(Image(DrawUtils.generateDrawableColor(Color(0.22f, 0.2f, 0.18f, 1f))))
                .growX().height(2f).padTop(6f).padBottom(6f).row()
            add(slotRow).center().padBottom(8f).row()

            // Строка статуса зарядки
            statusLabel = Label("", this@ChargeDialog.skin).apply {
                setAlignment(Align.center)
                setFontScale(1.25f)
                setWrap(true)
            }
            val statusPanel = Table().apply {
                background = DrawUtils.generateDrawableColor(Color(0.12f, 0.11f, 0.1f, 0.95f))
                pad(10f, 16f, 10f, 16f)
                add(statusLabel).growX().center()
            }
            add(statusPanel).growX().minHeight(44f).padBottom(4f).row()

            // Шкала прогресса — скрыта по умолчанию
            val progressStyle = ProgressBar.ProgressBarStyle().apply {
                background = DrawUtils.generateDrawableColor(Color(0.2f, 0.2f, 0.2f, 0.9f))
                knobBefore = DrawUtils.generateDrawableColor(Color(0.4f, 0.7f, 0.95f, 0.95f))
            }
            // The bar runs from 0 to 1 and shows progressAcc / CHARGE_DURATION.
            progressBar = ProgressBar(0f, 1f, 0.01f, false, progressStyle).apply { setSize(280f, 24f) }
            progressWidget = Table().apply {
                add(progressBar!!).width(280f).height(24f)
                isVisible = false
            }
            add(progressWidget!!).center().padBottom(8f).row()

            val closeBtn = TextButton(tr("Закрыть"), this@ChargeDialog.skin).apply {
                addListener(object : ClickListener() {
                    override fun clicked(event: InputEvent, x: Float, y: Float) {
                        hide()
                        super.clicked(event, x, y)
                    }
                })
            }
            chargeButton = TextButton(tr("Зарядить"), this@ChargeDialog.skin).apply {
                // Starts disabled; only refreshResultAndButton enables it.
                isDisabled = true
                addListener(object : ClickListener() {
                    override fun clicked(event: InputEvent, x: Float, y: Float) {
                        startCharge()
                        super.clicked(event, x, y)
                    }
                })
            }
            add(Table().apply {
                add(closeBtn).padRight(12f)
                add(chargeButton!!)
            }).center()
        }
    }

    private fun startCharge() {
        // Checks the same conditions as the result preview and returns silently if any fails.
        val art = ingredientSlots[0] as? Impl.Artifact ?: return
        val fluff = ingredientSlots[1] ?: return
        if (!isArtifactExpired(art) || fluff.template.typeItem != "art_mgla") return
        // A missing hero gives id -1; if the id does not resolve to a Player, no charge starts.
        val player = gameState.remoteObjectProcessor.getObject(gameState.hero?.playerId ?: -1) as? Player ?: return
        // This position is the reference point for the movement check in act().
        progressStartX = player.x
        progressStartY = player.y
        progressAcc = 0f
        chargeRequestSent = false
        isInProgress = true
        progressWidget?.isVisible = true
        progressBar?.value = 0f
        chargeButton?.isDisabled = true
        statusLabel?.setText(tr("Идет заряд"))
        statusLabel?.color = Color.WHITE
    }

    /** Успех: зелёный статус, слоты очищаются, иконки из них убираются. */
    private fun finishChargeSuccess() {
        progressWidget?.isVisible = false
        // isInProgress is cleared first so that refreshResultAndButton re-evaluates the button and
        // clears the status. The success text is set after that call, because the call would
        // otherwise wipe it.
        isInProgress = false
        // Очищаем все слоты, убираем иконки
        ingredientSlots.indices.forEach { i ->
            ingredientSlots[i] = null
            refreshSlotActor(i)
        }
        inventoryDirty = true
        refreshResultAndButton()
        statusLabel?.setText(tr("Заряд прошёл успешно"))
        statusLabel?.color = Color(0.35f, 0.95f, 0.35f, 1f)
    }

    private fun finishChargeFail(msg: String) {
        progressWidget?.isVisible = false
        isInProgress = false
        // The slots are kept after a failure, so the same pair can be charged again.
        refreshResultAndButton()
        statusLabel?.setText(msg)
        statusLabel?.color = Color(0.95f, 0.3f, 0.25f, 1f)
    }

    private fun cancelProgress() {
        progressWidget?.isVisible = false
        isInProgress = false
        refreshResultAndButton()
        statusLabel?.setText(tr("Заряд прерван (движение)"))
        statusLabel?.color = Color(0.9f, 0.7f, 0.2f, 1f)
    }

    override fun show(stage: Stage?): Dialog {
        // Every opening starts with empty slots and freshly built widgets; pack() then sizes the
        // dialog to them.
        ingredientSlots.indices.forEach { ingredientSlots[it] = null }
        contentTable.clearChildren()
        contentTable.add(buildContent()).fill().expand()
        pack()
        // Runs after buildContent so that slotActors exist and the empty slots are drawn.
        ingredientSlots.indices.forEach { refreshSlotActor(it) }
        refreshResultAndButton()
        progressWidget?.isVisible = false
        isInProgress = false
        return super.show(stage)
    }

    /** Список инвентаря перестраивается в act(), пока диалог на сцене; здесь же идёт прогресс зарядки. */
    override fun act(delta: Float) {
        // The grid is rebuilt only while the dialog is on a stage, and at most once per frame.
        if (stage != null && inventoryDirty) {
            refreshInventoryBlock()
            inventoryDirty = false
        }
        if (isInProgress) {
            // With no hero the progress simply stalls until a hero appears.
            val hero = gameState.hero ?: return super.act(delta)
            val player = gameState.remoteObjectProcessor.getObject(hero.playerId) as? Player
            // Cancels when the player is more than 8 units from the start. A move of (6, 6) gives
            // a distance of 8.49 and cancels; (5, 5) gives 7.07 and continues. If the player
            // object is missing, this check is skipped.
            if (player != null && kotlin.math.hypot((player.x - progressStartX).toDouble(), (player.y - progressStartY).toDouble()).toFloat() > 8f) {
                cancelProgress()
                return super.act(delta)
            }
            progressAcc += delta
            // Example: after 2.5 s the bar shows 0.5. progressAcc keeps growing after the request,
            // but the bar is clamped at 1.
            progressBar?.value = (progressAcc / CHARGE_DURATION).coerceIn(0f, 1f)
            // Sends exactly one request per run. isInProgress stays true until the reply arrives,
            // so the bar stays full meanwhile.
            if (progressAcc >= CHARGE_DURATION && !chargeRequestSent) {
                chargeRequestSent = true
                // Reaching this point means a slot was cleared during the run, and the charge is
                // cancelled instead of sending a request.
                val art = ingredientSlots[0] as? Impl.Artifact ?: run { cancelProgress(); return super.act(delta) }
                val fluff = ingredientSlots[1] ?: run { cancelProgress(); return super.act(delta) }
                val me = this
                hero.artifactCharge(art.id, fluff.id) { resp ->
                    Gdx.app.postRunnable {
                        // Only ArtifactChargeResponseBin.SUCCESS counts as success; any other
                        // response value or type takes the failure path.
                        if (resp is ArtifactChargeResponseBin && resp == ArtifactChargeResponseBin.SUCCESS) {
                            me.finishChargeSuccess()
                        } else {
                            me.finishChargeFail("Заряд неудался")
                        }
                    }
                }
            }
        }
        super.act(delta)
    }
}
