/*
 * Shows the details of one inventory item in a libGDX scene2d dialog and offers the actions that
 * fit it. setWindow takes an item and its drawable, fills the title and stats text and, for an MZA
 * device, adds a charge section. It then picks action buttons from the hero's inventory state,
 * sizes the scroll area and packs the window. Most buttons pass currentItem to a callback given to
 * the constructor and hide the dialog when that callback returns true. act polls the hero's
 * inventory every frame for the tracked MZA device and updates its charge readout and status text.
 * setWindow must run before any click or refreshFromHeroInventory call, because currentItem is
 * lateinit.
 */
package com.belvofen.pzocore.ui.dialogs.inventory

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane
import com.badlogic.gdx.scenes.scene2d.ui.Skin
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.scenes.scene2d.ui.TextButton
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.badlogic.gdx.scenes.scene2d.utils.Drawable
import com.badlogic.gdx.utils.Align
import com.badlogic.gdx.utils.Scaling
import com.belvofen.pzocore.entities.Hero
import com.belvofen.pzocore.game.GameState
import com.belvofen.pzocore.localization.tr
import com.belvofen.pzocore.repos.ItemsRepo
import com.belvofen.pzocore.ui.ClosableDialog
import com.belvofen.pzocore.ui.dialogs.StalkerDialogLayout
import com.belvofen.pzocore.ui.hud.Hud
import com.belvofen.pzocore.utils.ArtifactUtils
import com.belvofen.pzocore.utils.DrawUtils
import com.belvofen.pzocore.utils.ItemInfoDialogHelper
import com.belvofen.pzocore.utils.ItemInfoStatsUi
import com.belvofen.pzocore.utils.ItemInfoWindowSkin
import com.belvofen.pzocore.utils.LootSlotLevelUi
import com.belvofen.pzoresources.items.AmmoCatalog
import com.belvofen.pzoresources.items.ArmorEffects
import com.belvofen.pzoresources.items.ArtifactContainerCatalog
import com.belvofen.pzoresources.items.GearEquipRules
import com.belvofen.pzoresources.items.Impl
import com.belvofen.pzoresources.items.InventoryStackLimits
import com.belvofen.pzoresources.items.QuickSlotItemRules

/**
 * The optional callbacks default to returning false, so without them the matching buttons leave
 * the dialog open and do nothing else; onInventoryRefresh defaults to a no-op.
 */
class InventoryItemInfoDialog(
    skin: Skin,
    val gameState: GameState,
    private val hud: Hud,
    onUseButton: (Impl) -> Boolean,
    onDropButton: (Impl) -> Boolean,
    onDestroyButton: (Impl) -> Boolean,
    onTakeOffButton: (Impl) -> Boolean,
    onWearButton: (Impl) -> Boolean,
    private val onLoadAmmoButton: (Impl) -> Boolean = { false },
    private val onContainerPutButton: (Impl, Impl) -> Boolean = { _, _ -> false },
    private val onContainerTakeButton: (Impl) -> Boolean = { false },
    private val onContainerPourButton: (Impl, Impl) -> Boolean = { _, _ -> false },
    private val onInventoryRefresh: () -> Unit = {}
) : ClosableDialog("", skin) {

    companion object {
        /**
         * Item type counted by totalBatteryCountInBag when it reports how many batteries the
         * backpack holds.
         */
        private const val BATTERY_FOR_MZA = "item_battery"

        /**
         * Top of the MZA progress bar range; an MZA's count is read as its charge and clamped to
         * 0..100.
         */
        private const val MZA_MAX_CHARGE = 100

        /**
         * typeItem values treated as an MZA device; they enable the charge section, the charge
         * button and the polling in act.
         */
        private val MZA_TYPES = setOf("device_mza", "device_mza_1", "device_mza_donat")

        /**
         * Height cap passed to fitScrollToContent, so longer text scrolls instead of growing the
         * window.
         */
        private const val DESCRIPTION_SCROLL_MAX_HEIGHT = 380f
    }

    // Set by setWindow and reassigned in act to the live MZA instance; reading it before the first
    // setWindow throws UninitializedPropertyAccessException.
    private lateinit var currentItem : Impl
    // Picked in setWindow only for artifacts; stays null when no backpack container qualifies, and
    // then the put button is not shown.
    private var eligibleContainerForPut: Impl? = null

    private val imgItem = Image().also { it.setScaling(Scaling.fit) }
    private val iconHolder = Table()

    // Each fixed action button follows this pattern: the callback does the work, and a true result
    // closes the dialog before super.clicked runs.
    private val useButton = TextButton(tr("Использовать"), skin).also {
        it.addListener(object : ClickListener(){
            override fun clicked(event: InputEvent, x: Float, y: Float) {
                if (onUseButton(currentItem)) {
                    hide()
                }
                super.clicked(event, x, y)
            }
        })
    }

    private val dropButton = TextButton(tr("Выбросить"), skin).also {
        it.addListener(object : ClickListener(){
            override fun clicked(event: InputEvent, x: Float, y: Float) {
                if (onDropButton(currentItem)) {
                    hide()
                }
                super.clicked(event, x, y)
            }
        })
    }

    private val destroyButton = TextButton(tr("Уничтожить"), skin).also {
        it.addListener(object : ClickListener(){
            override fun clicked(event: InputEvent, x: Float, y: Float) {
                if (onDestroyButton(currentItem)) {
                    hide()
                }
                super.clicked(event, x, y)
            }
        })
    }

    private val takeOffButton = TextButton(tr("В рюкзак"), skin).also {
        it.addListener(object : ClickListener(){
            override fun clicked(event: InputEvent, x: Float, y: Float) {
                if (onTakeOffButton(currentItem)) {
                    hide()
                }
                super.clicked(event, x, y)
            }
        })
    }

    private val loadAmmoButton = TextButton(tr("Зарядить"), skin).also {
        it.addListener(object : ClickListener(){
            override fun clicked(event: InputEvent, x: Float, y: Float) {
                if (onLoadAmmoButton(currentItem)) {
                    hide()
                }
                super.clicked(event, x, y)
            }
        })
    }

    private val containerPutButton = TextButton(tr("В контейнер"), skin).also {
        it.addListener(object : ClickListener() {
            override fun clicked(event: InputEvent, x: Float, y: Float) {
                // A null container returns before super.clicked, so the click is dropped entirely.
                val container = eligibleContainerForPut ?: return
                if (onContainerPutButton(currentItem, container)) {
                    hide()
                }
                super.clicked(event, x, y)
            }
        })
    }

    private val containerTakeButton = TextButton(tr("Достать артефакт"), skin).also {
        it.addListener(object : ClickListener() {
            override fun clicked(event: InputEvent, x: Float, y: Float) {
                if (onContainerTakeButton(currentItem)) {
                    hide()
                }
                super.clicked(event, x, y)
            }
        })
    }

    private val wearButton = TextButton(tr("Экипировать"), skin).also {
        it.addListener(object : ClickListener(){
            override fun clicked(event: InputEvent, x: Float, y: Float) {
                if (onWearButton(currentItem)) {
                    hide()
                }
                super.clicked(event, x, y)
            }
        })
    }

    private val splitButton = TextButton(tr("Разделить"), skin).also {
        it.addListener(object : ClickListener() {
            override fun clicked(event: InputEvent?, x: Float, y: Float) {
                // Repeats setWindow's split conditions against the inventory as it is at click
                // time, and ignores the click if any of them fails.
                val hero = gameState.hero ?: return
                val onBackpack = hero.inventory.items.any { it.id == currentItem.id }
                if (!onBackpack || currentItem.count <= 1 ||
                    !InventoryStackLimits.isStackable(currentItem.template.typeItem, currentItem.template.packSize)
                ) return
                // The split dialog gets a lambda that hides this dialog, and this dialog stays
                // open while the split dialog is shown.
                SplitItemDialog(skin, gameState, hud, currentItem) { hide() }.show(hud.stage)
                super.clicked(event, x, y)
            }
        })
    }

    // Holds the stats text and, for an MZA, the charge section; it is the scroll pane's content.
    private val textContainer = Table().apply {
        left()
        pad(0f, 4f, 0f, 0f)
    }
    private val textScroll = ScrollPane(textContainer, skin).apply {
        ItemInfoDialogHelper.configureItemInfoScroll(this)
    }

    private val mzaSection = Table()
    private val mzaChargeLabel = Label("", skin).apply { setWrap(true) }
    // Horizontal bar from 0 to MZA_MAX_CHARGE in steps of 1; knobBefore fills the part up to the
    // current value.
    private val mzaBar = ProgressBar(
        0f,
        MZA_MAX_CHARGE.toFloat(),
        1f,
        false,
        ProgressBar.ProgressBarStyle().apply {
            background = DrawUtils.generateDrawableColor(Color(0.12f, 0.12f, 0.14f, 1f))
            knobBefore = DrawUtils.generateDrawableColor(Color(0.28f, 0.72f, 0.38f, 1f))
        }
    )
    private val mzaBatteryLabel = Label("", skin).apply { setWrap(true) }
    private val mzaHintLabel = Label("", skin).apply {
        setWrap(true)
        setColor(Color(0.72f, 0.7f, 0.65f, 1f))
    }
    private val mzaStatusLabel = Label("", skin).apply {
        setWrap(true)
        setColor(Color(0.55f, 0.82f, 0.55f, 1f))
    }
    private val chargeMzaButton = TextButton(tr("Зарядить"), skin).also {
        it.addListener(object : ClickListener() {
            override fun clicked(event: InputEvent, x: Float, y: Float) {
                // The MZA is looked up again by its tracked id rather than taken from currentItem,
                // so a missing or changed item cancels the request.
                val hero = gameState.hero ?: return
                val mzaId = mzaTrackedId
                if (mzaId <= 0) return
                val mza = findItemById(hero, mzaId) ?: return
                if (mza.template.typeItem !in MZA_TYPES) return
                hero.useItem(mza.id)
                // Arms the wait that act resolves: a rise in charge within 5 seconds shows the
                // success text, and otherwise the pending text is cleared.
                mzaAwaitResult = true
                mzaAwaitClearAcc = 0f
                mzaStatusLabel.setText(tr("Запрос отправлен…"))
                mzaStatusLabel.setColor(Color(0.75f, 0.73f, 0.68f, 1f))
                onInventoryRefresh()
                super.clicked(event, x, y)
            }
        })
    }

    // -1 means no MZA is tracked and act skips its polling; setWindow assigns the id.
    private var mzaTrackedId = -1
    // Last clamped charge seen; -1 means no baseline, which keeps act from reporting a rise.
    private var mzaLastCharge = -1
    private var mzaAwaitResult = false
    // Seconds left before the success text is cleared.
    private var mzaStatusTime = 0f
    // Seconds since the charge request, compared against the 5-second limit in act.
    private var mzaAwaitClearAcc = 0f

    private val actionsRow = Table().apply {
        defaults().pad(3f, 4f, 3f, 0f)
        left()
    }

    private lateinit var itemTitleLabel: Label

    init {
        // Removes the Dialog's own background, title and button areas, so only windowFrame is
        // drawn.
        pad(0f)
        style.background = DrawUtils.generateDrawableColor(Color(0f, 0f, 0f, 0f))
        titleTable.clear()
        titleTable.pad(0f)
        titleTable.isVisible = false
        buttonTable.clearChildren()
        buttonTable.pad(0f)
        buttonTable.isVisible = false

        contentTable.clear()
        contentTable.pad(0f)

        // itemTitleLabel is set only here, so updateTitleBar checks isInitialized before using it.
        itemTitleLabel = StalkerDialogLayout.sectionTitle(skin, "").apply {
            setWrap(true)
            setAlignment(Align.center)
            setFontScale(1f)
        }

        // The icon sits to the left of a 460-wide scroll area, which matches the 456 wrap width
        // used for the text plus the 4 left padding.
        val iconCol = Table(skin).apply {
            pad(12f, 12f, 6f, 12f)
            add(iconHolder).padRight(14f).top()
            add(textScroll).width(460f).prefWidth(460f).fillX().top().align(Align.top)
        }

        val titleRow = Table(skin).apply {
            pad(8f, 10f, 6f, 8f)
            // Empty 40-wide cell that balances the 40-wide close button, so the title is centred
            // in the frame.
            add().width(40f)
            add(itemTitleLabel).expandX().growX().center().top()
            add(StalkerDialogLayout.dialogCloseButton(skin, 40f) { hide() }).right().top().padLeft(6f)
        }

        val windowFrame = Table(skin).apply {
            background = ItemInfoWindowSkin.frameDrawable()
            pad(4f)
            add(titleRow).growX().fillX().row()
            add(StalkerDialogLayout.horizontalSeparator(skin)).growX().pad(0f, 2f, 2f, 2f).row()
            add(iconCol).fillX().top().row()
            add(StalkerDialogLayout.horizontalSeparator(skin)).growX().pad(0f, 2f, 0f, 2f).row()
            add(actionsRow).growX().left().pad(4f, 6f, 6f, 6f)
        }

        contentTable.add(windowFrame).fillX().top()

        // Styles the fixed buttons once; buttons built in setWindow are styled when they are
        // created.
        for (b in listOf(
            useButton,
            dropButton,
            destroyButton,
            takeOffButton,
            loadAmmoButton,
            containerPutButton,
            containerTakeButton,
            wearButton,
            splitButton,
            chargeMzaButton
        )) {
            ItemInfoWindowSkin.styleActionButton(b, skin)
        }
    }

    override fun onAdaptiveContentFontScaleApplied() {
        // A font scale change changes the text height, so the scroll height is fitted again.
        ItemInfoDialogHelper.fitScrollToContent(
            textScroll,
            textContainer,
            this,
            DESCRIPTION_SCROLL_MAX_HEIGHT
        )
    }

    override fun usesBuiltInFrame(): Boolean = false

    override fun rebuildTitleBar() {
        // Keeps the base dialog's title hidden whenever it rebuilds the title bar; the item name
        // goes in itemTitleLabel instead.
        titleLabel.apply {
            setText("")
            isVisible = false
        }
        titleTable.clear()
        titleTable.pad(0f)
    }

    private fun updateTitleBar(name: String) {
        if (::itemTitleLabel.isInitialized) {
            itemTitleLabel.setText(name)
        }
    }

    // Searches backpack items, then the equip list, then the named gear and artifact slots, and
    // returns the first matching id or null.
    private fun findItemById(hero: Hero, id: Int): Impl? {
        for (i in 0 until hero.inventory.items.size) {
            val item = hero.inventory.items[i]
            if (item.id == id) return item
        }
        for (i in 0 until hero.inventory.equip.size) {
            val item = hero.inventory.equip[i]
            if (item.id == id) return item
        }
        return listOf(
            hero.inventory.gun,
            hero.inventory.armor,
            hero.inventory.helmet,
            hero.inventory.gloves,
            hero.inventory.boots,
            hero.inventory.artifact1,
            hero.inventory.artifact2,
            hero.inventory.artifact3,
            hero.inventory.artifact4,
            hero.inventory.artifact5
        ).firstOrNull { it?.id == id }
    }

    /**
     * Перечитывает текущий предмет из инвентаря героя; если его больше нет — закрывает окно.
     */
    fun refreshFromHeroInventory() {
        // With no hero the dialog is left as it is, even if the item is gone.
        val hero = gameState.hero ?: return
        val item = currentItem
        val live = findItemById(hero, item.id)
        if (live == null) {
            hide()
            return
        }
        // Any failure while loading the image gives a null drawable, which clears the icon instead
        // of aborting the refresh.
        val img = try {
            ItemsRepo.getItemImage(live).drawable
        } catch (_: Exception) {
            null
        }
        // setWindow rebuilds the whole window, including a reset of any pending MZA charge status.
        setWindow(live, img)
    }

    private fun totalBatteryCountInBag(hero: Hero): Int {
        // Adds up counts over every battery stack in the backpack items only; stacks of 3 and 5
        // give 8.
        var n = 0
        for (i in 0 until hero.inventory.items.size) {
            val it = hero.inventory.items[i]
            if (it.template.typeItem == BATTERY_FOR_MZA) n += it.count
        }
        return n
    }

    private fun applyMzaReadout(item: Impl, charge: Int) {
        // The bar uses the clamped value, while the label prints charge as passed; both callers
        // already pass a clamped value.
        val c = charge.coerceIn(0, MZA_MAX_CHARGE)
        mzaChargeLabel.setText("Заряд МЗА: $charge / $MZA_MAX_CHARGE")
        mzaBar.value = c.toFloat()
        val hero = gameState.hero
        val bagBat = if (hero != null) totalBatteryCountInBag(hero) else 0
        mzaBatteryLabel.setText("Батарейки в рюкзаке (всего шт.): $bagBat")
        mzaHintLabel.setText(
            "Как при использовании МЗА из быстрого слота: берётся первый стак батареек в рюкзаке, " +
                "с него списывается столько заряда, сколько уйдёт в МЗА (не больше $MZA_MAX_CHARGE суммарно), " +
                "но не больше остатка в стаке."
        )
    }

    override fun act(delta: Float) {
        super.act(delta)
        // Polling runs only while an MZA is tracked.
        if (mzaTrackedId <= 0) return
        val hero = gameState.hero ?: return
        // If the device is no longer found, this frame skips the update and the tracked state
        // stays as it was.
        val mza = findItemById(hero, mzaTrackedId) ?: return
        if (mza.template.typeItem !in MZA_TYPES) return
        // Points button callbacks at the live instance, so they act on the current object.
        currentItem = mza
        val c = mza.count.coerceIn(0, MZA_MAX_CHARGE)
        if (c != mzaLastCharge) {
            applyMzaReadout(mza, c)
            // Success is reported only while waiting, with a baseline, and when the charge went
            // up; last 40 and now 60 shows "Готово: заряд 60 / 100" for 3.5 seconds. A drop in
            // charge does not end the wait.
            if (mzaAwaitResult && mzaLastCharge >= 0 && c > mzaLastCharge) {
                mzaStatusLabel.setText("Готово: заряд $c / $MZA_MAX_CHARGE")
                mzaStatusLabel.setColor(Color(0.45f, 0.88f, 0.48f, 1f))
                mzaStatusTime = 3.5f
                mzaAwaitResult = false
                mzaAwaitClearAcc = 0f
            }
            mzaLastCharge = c
        }
        if (mzaAwaitResult) {
            mzaAwaitClearAcc += delta
            // After 5 seconds with no rise, the wait ends; the text is cleared only if it still
            // shows the request message, so a newer message is kept.
            if (mzaAwaitClearAcc > 5f) {
                mzaAwaitResult = false
                mzaAwaitClearAcc = 0f
                val t: String = mzaStatusLabel.text.toString()
                if (t.startsWith("Запрос отправлен")) {
                    mzaStatusLabel.setText("")
                }
            }
        }
        // Counts the success message down each frame and clears it at zero.
        if (mzaStatusTime > 0f) {
            mzaStatusTime -= delta
            if (mzaStatusTime <= 0f) {
                mzaStatusLabel.setText("")
            }
        }
    }

    fun setWindow(item: Impl, img: Drawable?) {
        // With no hero nothing is rebuilt and currentItem is not set.
        val hero = gameState.hero ?: return
        currentItem = item

        // Buttons from the previous item are removed before this item's buttons are chosen.
        buttonTable.clearChildren()
        actionsRow.clearChildren()

        // Adds the loot level to the title; lootMobLevel 3 gives " [ур.3]".
        val plusLoot = if (item is Impl.Item && item.lootMobLevel > 0) {
            " [ур." + item.lootMobLevel + "]"
        } else {
            ""
        }
        // A blank display name falls back to the raw typeItem.
        updateTitleBar(ItemsRepo.displayName(item).ifBlank { item.template.typeItem } + plusLoot)

        val gradeLine = LootSlotLevelUi.gradeInfoLine(item)

        textContainer.clearChildren()
        textContainer.defaults().fillX().align(Align.left)
        ItemInfoStatsUi.fillItemInfo(
            textContainer,
            skin,
            item,
            hero,
            descriptionWrapWidth = 456f,
            gradeInfoLine = gradeLine
        )

        val isMza = item.template.typeItem in MZA_TYPES
        // Every call resets the MZA tracking state, and the baseline charge is the item count
        // clamped to 0..100.
        mzaTrackedId = if (isMza) item.id else -1
        mzaLastCharge = if (isMza) item.count.coerceIn(0, MZA_MAX_CHARGE) else -1
        mzaAwaitResult = false
        mzaStatusTime = 0f
        mzaAwaitClearAcc = 0f
        mzaStatusLabel.setText("")

        if (isMza) {
            // Draws a 2-pixel separator line above the MZA section.
            textContainer.add(
                Image(DrawUtils.generateDrawableColor(Color(0.22f, 0.2f, 0.18f, 1f)))
            ).growX().height(2f).padTop(8f).padBottom(6f)
            textContainer.row()
            // The same label and bar instances are reused for every MZA shown, after the section's
            // old children are cleared.
            mzaSection.clearChildren()
            applyMzaReadout(item, mzaLastCharge)
            mzaSection.add(mzaChargeLabel).left().fillX().padBottom(4f).row()
            mzaSection.add(mzaBar).width(240f).height(16f).left().padBottom(6f).row()
            mzaSection.add(mzaBatteryLabel).left().fillX().padBottom(4f).row()
            mzaSection.add(mzaHintLabel).left().fillX().width(456f).padBottom(6f).row()
            mzaSection.add(mzaStatusLabel).left().fillX().width(456f).padBottom(4f).row()
            textContainer.add(mzaSection).fillX()
        }

        // True only for the backpack list, not for equipped slots, so split, destroy, load ammo
        // and pour apply only to backpack items.
        val onBackpack = hero.inventory.items.any { it.id == item.id }
        val isOnBelt = item is Impl.Container && item.onBelt && ArtifactContainerCatalog.isManaged(item.template.typeItem)
        // Управляемые контейнеры на поясе не используются отсюда: для них «В контейнер» / «Достать артефакт».
        if (item.template.usable && !isOnBelt) {
            actionsRow.add(useButton).height(34f)
        }
        // wear and takeOff exclude each other: wear needs the item not worn, and takeOff needs it
        // worn.
        val isCurrentlyEquipped = hero.itemIsWear(item)
        val canEquipInSlot = QuickSlotItemRules.canWearInFastSlot(item) ||
            GearEquipRules.canEquipFromBackpackButton(item)
        if (canEquipInSlot && !isCurrentlyEquipped) {
            actionsRow.add(wearButton).height(34f)
        }
        if (isCurrentlyEquipped) {
            actionsRow.add(takeOffButton).height(34f)
        }
        // Drop needs the item to be dropable, dropsOnDeath and not bound. Destroy is offered for
        // non-dropable or bound items, but only in the backpack. An equipped bound item gets
        // neither.
        val bound = item.id in gameState.boundItemIds
        if (item.template.dropable && item.template.dropsOnDeath && !bound) {
            actionsRow.add(dropButton).height(34f)
        }
        if ((!item.template.dropable || bound) && onBackpack) {
            actionsRow.add(destroyButton).height(34f)
        }
        val shownGun = hero.inventory.activeGun
        // Load ammo is offered for an ammo stack in the backpack that matches the active gun's
        // caliber and has at least one round.
        if (onBackpack && shownGun != null &&
            AmmoCatalog.isAmmoItemId(item.template.typeItem) &&
            hero.ammoStackMatchesCaliber(item, shownGun) &&
            item.count >= 1
        ) {
            actionsRow.add(loadAmmoButton).height(34f)
        }
        // When the item shown is the active gun, each distinct ammo stack gets its own button, and
        // that button passes the stack instead of currentItem.
        if (item is Impl.Weapon && shownGun != null && shownGun.id == item.id) {
            val stacks = hero.distinctAmmoStacksForEquippedGun()
            for (stack in stacks) {
                val short = AmmoCatalog.displayAmmoTypeShort(stack.template.typeItem)
                val btn = TextButton("Зарядить: " + short, skin)
                ItemInfoWindowSkin.styleActionButton(btn, btn.skin)
                btn.addListener(object : ClickListener() {
                    override fun clicked(event: InputEvent, bx: Float, by: Float) {
                        if (onLoadAmmoButton(stack)) hide()
                        super.clicked(event, bx, by)
                    }
                })
                actionsRow.add(btn).height(34f)
            }
        }
        if (onBackpack && item.count > 1 && InventoryStackLimits.isStackable(
                item.template.typeItem, item.template.packSize
            )
        ) {
            actionsRow.add(splitButton).height(34f)
        }
        if (isMza) {
            actionsRow.add(chargeMzaButton).height(34f)
        }
        // Cleared for every item, so the put button never targets a container chosen for an
        // earlier item.
        eligibleContainerForPut = null
        if (item is Impl.Artifact) {
            // A depleted artifact may only go into a container whose solutionKind is "s".
            val breakable = ArtifactUtils.isDepleted(item)
            val nowMs = System.currentTimeMillis()
            val eligible = hero.inventory.items
                .filterIsInstance<Impl.Container>()
                .filter { container ->
                    val occupied = ArtifactContainerCatalog.occupied(container)
                    val capacity = ArtifactContainerCatalog.slots(container.template.typeItem)
                    val usable = container.usesLeft > 0 || ArmorEffects.isUnbreakableContainer(container.template.typeItem)
                    val serviceMixOk = !ArtifactContainerCatalog.isManaged(container.template.typeItem) ||
                        ArtifactContainerCatalog.acceptsArtifact(container, nowMs)
                    // A container qualifies if it has a free slot, has uses left or is
                    // unbreakable, and, when managed, accepts an artifact right now.
                    occupied < capacity && usable && serviceMixOk &&
                        (!breakable || container.solutionKind == "s")
                }
            // A non-depleted artifact prefers a container on the belt and otherwise takes the
            // first eligible one; a depleted artifact takes the first eligible one in backpack
            // order.
            eligibleContainerForPut = when {
                !breakable -> eligible.firstOrNull { it.onBelt } ?: eligible.firstOrNull()
                else -> eligible.firstOrNull()
            }

            if (eligibleContainerForPut != null) {
                actionsRow.add(containerPutButton).height(34f)
            }
        }
        // Take is offered for any container holding an artifact, whether or not it is in the
        // backpack.
        if (item is Impl.Container && ArtifactContainerCatalog.hasArtifact(item)) {
            actionsRow.add(containerTakeButton).height(34f)
        }
        if (item is Impl.Container && onBackpack && ArtifactContainerCatalog.isManaged(item.template.typeItem)) {
            val now = System.currentTimeMillis()
            // Uses the first stack of each solution with a count above zero; each pour is offered
            // only if canAcceptPour accepts that kind at this moment.
            val stable = hero.inventory.items.firstOrNull {
                it.template.typeItem == "item_solution_stable" && it.count > 0
            }
            val unstable = hero.inventory.items.firstOrNull {
                it.template.typeItem == "item_solution_unstable" && it.count > 0
            }
            val pours = listOfNotNull(
                stable
                    ?.takeIf { ArtifactContainerCatalog.canAcceptPour(item, "s", now) }
                    ?.let { it to "Заправить стаб раствор" },
                unstable
                    ?.takeIf { ArtifactContainerCatalog.canAcceptPour(item, "u", now) }
                    ?.let { it to "Заправить не стаб раствор" }
            )
            if (pours.isNotEmpty()) {
                // Pour buttons start a new row under the other actions.
                actionsRow.row()
            }
            pours.forEach { (solution, text) ->
                val button = TextButton(tr(text), skin)
                ItemInfoWindowSkin.styleActionButton(button, button.skin)
                button.addListener(object : ClickListener() {
                    override fun clicked(event: InputEvent, px: Float, py: Float) {
                        // The callback's result is ignored, so the dialog stays open after a pour.
                        onContainerPourButton(item, solution)
                        super.clicked(event, px, py)
                    }
                })
                actionsRow.add(button).height(34f)
            }
        }

        iconHolder.clearChildren()
        imgItem.setDrawable(img)
        imgItem.setScaling(Scaling.fit)
        // The icon is fitted into a 152 by 152 cell whatever the image's own size.
        iconHolder.add(imgItem).size(152f, 152f)
        imgItem.invalidateHierarchy()

        contentTable.invalidateHierarchy()
        textScroll.invalidateHierarchy()
        // Applies the font scale before measuring, so the scroll height matches the text as it
        // will be drawn.
        applyAdaptiveFontScaleTo(textContainer)
        ItemInfoDialogHelper.fitScrollToContent(
            textScroll,
            textContainer,
            this,
            DESCRIPTION_SCROLL_MAX_HEIGHT
        )
        pack()
        // Fits and packs a second time, so the scroll height is measured against the layout the
        // first pack produced.
        ItemInfoDialogHelper.fitScrollToContent(
            textScroll,
            textContainer,
            this,
            DESCRIPTION_SCROLL_MAX_HEIGHT
        )
        pack()
    }

}
