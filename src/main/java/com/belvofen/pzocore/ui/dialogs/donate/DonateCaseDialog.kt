/*
 * Shows a modal case-opening roulette: a horizontal strip lists every possible outcome of the
 * case, repeated many times, and creeps along in an endless loop until the player buys. After
 * confirmation a buy request goes to the server, and an external call to onPurchaseResult starts
 * an eased scroll that stops with the won slot under a centre marker. showReveal then adds a
 * result card and sends the apply-reward request, and onDonateCaseApplyRewardResponse finishes the
 * flow. The phase field decides what act animates, whether buying is allowed and whether the
 * dialog may close. The in-flight purchase flag is shared with hud.pdaDialog.
 */
package com.belvofen.pzocore.ui.dialogs.donate

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.scenes.scene2d.Action
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.Touchable
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane
import com.badlogic.gdx.scenes.scene2d.ui.Skin
import com.badlogic.gdx.scenes.scene2d.ui.Stack
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.scenes.scene2d.ui.TextButton
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.badlogic.gdx.utils.Align
import com.badlogic.gdx.utils.Scaling
import com.belvofen.pzocore.game.GameState
import com.belvofen.pzocore.localization.tr
import com.belvofen.pzocore.repos.ItemsRepo
import com.belvofen.pzocore.ui.ClosableDialog
import com.belvofen.pzocore.ui.dialogs.StalkerDialogLayout
import com.belvofen.pzocore.ui.dialogs.dialogs.ConfirmDialog
import com.belvofen.pzocore.ui.hud.Hud
import com.belvofen.pzocore.utils.DrawUtils
import com.belvofen.pzocore.utils.SafeInternalTexture
import com.belvofen.pzocore.utils.Sounds
import com.belvofen.pzoprotocol.DonateBuyRequestBin
import com.belvofen.pzoprotocol.DonateCaseApplyRewardRequestBin
import com.belvofen.pzoprotocol.GetHeroDataRequestBin
import com.belvofen.pzoresources.donate.DonateCaseLoot
import com.belvofen.pzoresources.items.AmmoCatalog
import com.belvofen.pzoresources.items.Template
import com.belvofen.pzoresources.items.WeaponSkinCatalog
import kotlin.math.max
import kotlin.math.pow

/**
 * Рулетка кейса: лента возможного лута с прокруткой; после покупки — анимация до выпавшего предмета.
 */
class DonateCaseDialog(
    skin: Skin,
    private val gameState: GameState,
    private val hud: Hud,
    private val caseCode: String,
    title: String,
    private val price: Int,
    private val onClosed: () -> Unit,
) : ClosableDialog("", skin) {

    private val dialogTitle: String = title
    /**
     * When this is empty the dialog only shows a placeholder text, and the strip, status label and
     * buy button are never created; several methods return early on this check before touching
     * them.
     */
    private val outcomes: List<DonateCaseLoot.Outcome> = DonateCaseLoot.outcomesFor(caseCode)
    private val stripCycles = 14
    /**
     * Outcomes repeated stripCycles times, so strip index i shows outcomes[i % n]; with 5 outcomes
     * the strip has 70 cells.
     */
    private val strip: List<DonateCaseLoot.Outcome> = List(stripCycles) { outcomes }.flatten()
    /** Тесная ячейка — ощутимо уже оружейной ([skinGunCellW]). */
    private val cellW = 52f
    private val cellH = 80f
    private val cellGap = 3f
    private val iconSize = 36f
    /** Ширина ячейки со скином оружия. */
    private val skinGunCellW = 70f
    /** Ширина спрайта оружия в ячейке. */
    private val skinGunIconW = 62f
    private val skinGunIconH = 32f
    /**
     * Holds one cell per strip entry in strip order, so child index equals strip index;
     * centerXOfStripSlot, lootCyclePeriodPx and computeSpinTargetScroll rely on this.
     */
    private val innerTable = Table(skin).apply { top().left() }

    /**
     * Horizontal scrolling only, with flicking disabled; the scroll position is driven from act.
     */
    private val scroll = ScrollPane(innerTable, skin).apply {
        setFadeScrollBars(true)
        setScrollingDisabled(false, true)
        setOverscroll(false, false)
        setFlickScroll(false)
    }

    /**
     * Moves Preview → WaitingServer (confirmed) → Spinning → ApplyingReward → Done; a failed or
     * empty purchase goes back to Preview, and Done allows another purchase.
     */
    private var phase = Phase.Preview

    /**
     * Start, target and elapsed time of the current spin, read by act to interpolate scrollX over
     * spinDuration seconds.
     */
    private var spinStartScroll = 0f
    private var spinTargetScroll = 0f
    private var spinElapsed = 0f
    private val spinDuration = 5f

    /**
     * Idle strip speed in pixels per second.
     */
    private val previewScrollSpeed = 24f
    /**
     * Reward type and count of the latest purchase, set by beginSpin and read by showReveal and
     * the apply-reward response; the next beginSpin overwrites it.
     */
    private var pendingReward: Pair<String, Int>? = null

    private var revealTable: Table? = null

    /**
     * -1 makes the first spinning frame always play a click.
     */
    private var lastTickIdx = -1

    private val bodyTable = Table(skin).apply {
        top().left()
    }

    private val viewportW = 500f
    private val rouletteViewportH = 100f

    private lateinit var statusLabel: Label
    private lateinit var buyButton: TextButton
    /**
     * Stays false until init finishes, so a hide during construction does not call onClosed;
     * hide() also clears it briefly while the base hide runs.
     */
    private var closeCallbackEnabled = false

    private enum class Phase {
        Preview,
        WaitingServer,
        Spinning,
        ApplyingReward,
        Done,
    }

    init {
        isModal = true
        isMovable = false
        pad(0f)
        // Transparent dialog background and hidden built-in title and buttons; all visible chrome
        // comes from the framed popup placed in contentTable.
        style.background = DrawUtils.generateDrawableColor(Color(0f, 0f, 0f, 0f))

        titleTable.isVisible = false
        buttonTable.clearChildren()
        buttonTable.isVisible = false

        contentTable.clear()
        contentTable.pad(0f)

        // No outcomes for this case code: only a framed message is shown.
        if (outcomes.isEmpty()) {
            val emptyBody = Label(tr("Кейс скоро появится в продаже."), skin).apply {
                setWrap(true)
                setColor(Color(0.82f, 0.84f, 0.88f, 1f))
            }
            contentTable.add(
                StalkerDialogLayout.framedPopup(skin, dialogTitle, { hide() }, emptyBody, null)
            ).grow().fill()
        } else {
            // The strip is built before the layout so the scroll pane gets its content.
            buildStrip()
            val caseArt = Image(SafeInternalTexture.loadOrMissing(DonateCaseLoot.caseCardTexturePath(caseCode))).apply {
                setScaling(Scaling.fit)
            }
            bodyTable.add(caseArt).width(viewportW).height(60f).padBottom(8f).row()
            bodyTable.add(
                Label(tr("Лента показывает возможный лут. После покупки рулетка остановится на вашем дропе."), skin).apply {
                    setWrap(true)
                    setColor(Color(0.75f, 0.78f, 0.82f, 1f))
                    setFontScale(0.82f)
                },
            ).width(viewportW).padBottom(8f).row()
            // The shop description line is optional and is skipped when blank after trimming.
            val sequence = DonateCaseLoot.shopDescription(caseCode).trim()
            if (sequence.isNotEmpty()) {
                bodyTable.add(
                    Label(sequence, skin).apply {
                        setWrap(true)
                        setColor(Color(0.88f, 0.86f, 0.78f, 1f))
                        setFontScale(0.84f)
                    },
                ).width(viewportW).padBottom(8f).row()
            }

            // A 3 px line centred in the roulette viewport; the slot under it is the one at
            // scrollX + width / 2, which is the point stripIndexUnderMarker and
            // computeSpinTargetScroll work with.
            val marker = Image(DrawUtils.generateDrawableColor(Color(0.95f, 0.82f, 0.35f, 0.92f)))
            // Маркер — отдельный слой, не принимающий касаний
            val markerLayer = Table(skin).apply {
                touchable = Touchable.disabled
                add(marker)
                    .width(3f)
                    .height(rouletteViewportH - 4f)
                    .expand()
                    .center()
            }
            // Sits above the scroll pane in the stack, fills it and is touchable.
            val stripLayer = Table(skin).apply {
                touchable = Touchable.enabled
                setFillParent(true)
            }
            // Stack children are layered in add order, so the marker draws over the strip.
            val rouletteStack = Stack().apply {
                add(scroll)
                add(stripLayer)
                add(markerLayer)
            }
            bodyTable.add(rouletteStack).width(viewportW).height(rouletteViewportH).padBottom(10f).row()

            statusLabel = Label("", skin).apply {
                setAlignment(Align.center)
                color = Color.LIGHT_GRAY
                setFontScale(0.88f)
            }
            bodyTable.add(statusLabel).width(viewportW).padBottom(4f).row()

            val bodyScroll = ScrollPane(bodyTable, skin).apply {
                setScrollingDisabled(true, false)
                setFadeScrollBars(true)
                setOverscroll(false, false)
            }
            val description = Table(skin).apply {
                add(bodyScroll).width(viewportW).height(420f).top().left()
            }

            buyButton = TextButton("Купить и открыть — $price", skin).apply {
                addListener(object : ClickListener() {
                    override fun clicked(event: InputEvent?, x: Float, y: Float) {
                        tryPurchase()
                    }
                })
            }

                val buttons = Table(skin).apply {
                    defaults().pad(3f, 4f, 3f, 0f)
                    left()
                    add(buyButton).height(36f).minWidth(viewportW - 16f)
                }

            contentTable.add(
                StalkerDialogLayout.framedPopup(
                    skin,
                    dialogTitle,
                    { hide() },
                    description,
                    buttons,
                    8f,
                    8f,
                )
            ).grow().fill()
        }

        pack()
        // Fixed size after pack: 580 wide and at most 540 high, less on short screens; a 600 px
        // screen gives 520.
        val h = minOf(540f, Gdx.graphics.height - 80f)
        setSize(580f, h)
        closeCallbackEnabled = true
    }

    /**
     * The title is shown inside the framed popup, so the base title bar is kept empty and hidden.
     */
    override fun rebuildTitleBar() {
        titleLabel.setText("")
        titleLabel.isVisible = false
        titleTable.clear()
        titleTable.isVisible = false
    }

    /**
     * Cells are 70 px wide for weapon-skin outcomes and 52 px otherwise, each followed by a 3 px
     * gap except the last, so cell positions are uneven when both kinds appear.
     */
    private fun buildStrip() {
        innerTable.clear()
        innerTable.defaults().top().left()
        strip.forEachIndexed { i, o ->
            val pad = if (i == strip.lastIndex) 0f else cellGap
            val cw = if (skinWeaponIconLabel(o.typeItem) != null) skinGunCellW else cellW
            innerTable.add(buildCell(o))
                .size(cw, cellH)
                .padRight(pad)
        }
        innerTable.pack()
    }

    /**
     * The first matching branch wins: the red premium checks come before the prefix checks, so a
     * premium skin gets red rather than orange; otherwise count 25 gives purple, 12 brown and 5
     * the dark default.
     */
    private fun rarityColorFor(typeItem: String, count: Int): Color {
        return when {
            DonateCaseLoot.isSniperCaseRedPremium(typeItem) -> Color(0.82f, 0.12f, 0.10f, 0.45f)
            DonateCaseLoot.isModCaseRedPremium(typeItem) -> Color(0.82f, 0.12f, 0.10f, 0.45f)
            DonateCaseLoot.isShizCasePremiumOutcome(typeItem) -> Color(0.82f, 0.12f, 0.10f, 0.45f)
            DonateCaseLoot.isSecretCaseRedPremium(typeItem) -> Color(0.82f, 0.12f, 0.10f, 0.45f)
            DonateCaseLoot.isHalloweenCaseRedPremium(typeItem) -> Color(0.82f, 0.12f, 0.10f, 0.45f)
            DonateCaseLoot.isWeaponCaseRedPremium(typeItem) -> Color(0.82f, 0.12f, 0.10f, 0.45f)
            DonateCaseLoot.isLesnikCaseRedPremium(typeItem) -> Color(0.82f, 0.12f, 0.10f, 0.45f)
            typeItem.startsWith("item_skin_") -> Color(0.78f, 0.55f, 0.18f, 0.40f)
            typeItem.startsWith("weapon_") -> Color(0.45f, 0.55f, 0.95f, 0.35f)
            count >= 20 -> Color(0.55f, 0.35f, 0.85f, 0.35f)
            count >= 10 -> Color(0.55f, 0.42f, 0.28f, 0.35f)
            else -> Color(0.22f, 0.22f, 0.20f, 0.25f)
        }
    }

    /**
     * Non-null only for an item template whose weapon-skin data yields an icon label from
     * WeaponSkinCatalog; this choice drives wide cells, wide art and captions.
     */
    private fun skinWeaponIconLabel(typeItem: String): String? =
        (ItemsRepo.getByCodeOrNull(typeItem) as? Template.Item)?.let {
            WeaponSkinCatalog.iconLabel(it.weaponSkinTarget ?: "", it.weaponSkinId)
        }

    /**
     * Weapon skins are drawn with the weapon sprite named by the icon label; everything else uses
     * the item's own image.
     */
    private fun outcomeArt(typeItem: String): Image {
        val labelSkin = skinWeaponIconLabel(typeItem)
        return if (labelSkin != null) ItemsRepo.getImageByLabel(labelSkin) else ItemsRepo.getImage(typeItem)
    }

    /**
     * Ammo gets its short ammo name and a weapon skin the untruncated name of its target weapon;
     * any other item has its name or code cut to the first 12 characters.
     */
    private fun stripCaption(typeItem: String, tpl: Template?): String {
        if (AmmoCatalog.isAmmoItemId(typeItem)) {
            return AmmoCatalog.displayAmmoTypeShort(typeItem)
        }
        val item = tpl as? Template.Item
        val target = item?.weaponSkinTarget?.trim().orEmpty()
        if (target.isNotEmpty() && skinWeaponIconLabel(typeItem) != null) {
            return ItemsRepo.getByCodeOrNull(target)?.name ?: tpl?.name ?: typeItem
        }
        return (tpl?.name ?: typeItem).take(12)
    }

    /**
     * Builds a dark cell holding a rarity-coloured card 6 px larger than the icon, a small wrapped
     * caption and an optional count row.
     */
    private fun buildCell(o: DonateCaseLoot.Outcome): Table {
        val bg = Color(0.14f, 0.12f, 0.11f, 1f)
        val border = rarityColorFor(o.typeItem, o.count)
        val isWeaponSkinIcon = skinWeaponIconLabel(o.typeItem) != null
        val ico = if (isWeaponSkinIcon) skinGunIconW else iconSize
        val icoH = if (isWeaponSkinIcon) skinGunIconH else iconSize
        val cellWidth = if (isWeaponSkinIcon) skinGunCellW else cellW

        val c = Table(skin).apply {
            top()
            background = DrawUtils.generateDrawableColor(bg)
        }
        val icon = outcomeArt(o.typeItem).apply {
            setScaling(Scaling.fit)
            setSize(ico, icoH)
        }
        val cardTable = Table(c.skin).apply {
            background = DrawUtils.generateDrawableColor(border)
            add(icon).size(ico, icoH).pad(2f)
        }
        c.add(cardTable).size(ico + 6f, icoH + 6f).pad(2f).row()

        val tpl = ItemsRepo.getByCodeOrNull(o.typeItem)
        val caption = stripCaption(o.typeItem, tpl)
        c.add(
            Label(caption, c.skin).apply {
                setFontScale(0.44f)
                color = Color(0.90f, 0.90f, 0.92f, 1f)
                setWrap(true)
                setAlignment(Align.center)
                setEllipsis(true)
            },
        ).width(cellWidth - 4f).height(22f).padTop(0f).row()

        // Counts above 1 get a ×N label; a single weapon gets a 2 px spacer in that row instead.
        if (o.count > 1) {
            c.add(
                Label("×${o.count}", c.skin).apply {
                    setFontScale(0.58f)
                    color = Color(0.55f, 0.90f, 0.65f, 1f)
                },
            ).padTop(0f)
        } else if (tpl is Template.Weapon) {
            c.add(Label("", c.skin)).height(2f)
        }
        return c
    }

    /**
     * Purchases are allowed only in Preview or Done; a missing hero returns silently, while a
     * purchase already in flight anywhere in the PDA or a balance below price shows a message and
     * stops.
     */
    private fun tryPurchase() {
        if (outcomes.isEmpty()) return
        if (phase != Phase.Preview && phase != Phase.Done) return
        val hero = gameState.hero ?: return
        if (hud.pdaDialog.donatePurchaseInFlight) {
            hud.showMessage(tr("Дождитесь завершения покупки"))
            return
        }
        if (hero.donatMoney < price) {
            hud.showMessage(tr("Недостаточно аномалитов"))
            return
        }
        val confirmBody = Table(skin).apply {
            left()
            val preview = Image(SafeInternalTexture.loadOrMissing(DonateCaseLoot.caseCardTexturePath(caseCode))).apply {
                setScaling(Scaling.fit)
            }
            add(preview).size(72f, 52f).padRight(10f)
            add(
                Label(tr("Списать $price аномалитов и открыть «$dialogTitle»?"), skin).apply {
                    setWrap(true)
                    setFontScale(0.98f)
                },
            ).width(460f).left()
        }
        val confirm = ConfirmDialog(
            "Подтверждение",
            skin,
            null,
            confirmBody,
            tr("Отмена"),
            null,
        )
        // Only on confirmation: enter WaitingServer, set the shared in-flight flag, disable the
        // button and send the buy request; cancelling changes nothing.
        confirm.setOnResult { ok ->
            if (ok) {
                phase = Phase.WaitingServer
                hud.pdaDialog.donatePurchaseInFlight = true
                buyButton.isDisabled = true
                statusLabel.setText(tr("Покупка…"))
                gameState.connection.send(DonateBuyRequestBin("case", caseCode))
            }
        }
        confirm.show(hud.stage)
    }

    /**
     * Clears the shared in-flight flag on every non-empty path; failure restores Preview and shows
     * the server message, a blank reward type returns silently to Preview, anything else starts
     * the spin.
     */
    fun onPurchaseResult(ok: Boolean, rewardType: String, rewardCount: Int, message: String, rewardOutcomeIndex: Int) {
        if (outcomes.isEmpty()) return
        hud.pdaDialog.donatePurchaseInFlight = false
        if (!ok) {
            buyButton.isDisabled = false
            phase = Phase.Preview
            statusLabel.setText("")
            hud.showMessage(message)
            return
        }
        if (rewardType.isBlank()) {
            buyButton.isDisabled = false
            phase = Phase.Preview
            statusLabel.setText("")
            return
        }
        beginSpin(rewardType, rewardCount, rewardOutcomeIndex)
    }

    /**
     * Returns 0 for an index outside the strip.
     */
    private fun centerXOfStripSlot(globalIdx: Int): Float {
        if (globalIdx < 0 || globalIdx >= innerTable.children.size) return 0f
        val c = innerTable.getChild(globalIdx)
        return c.x + c.width * 0.5f
    }

    /** Расстояние между одинаковыми ячейками в ленте (шаг одного цикла ленты). */
    private fun lootCyclePeriodPx(): Float {
        val n = outcomes.size
        // Needs at least n + 1 cells; the result 1 is a fallback that tryStartSpinAnimation
        // rejects. With four plain outcomes the period is 4 × (52 + 3) = 220 px.
        if (n <= 0 || innerTable.children.size <= n) return 1f
        val x0 = innerTable.getChild(0).x
        val xWrap = innerTable.getChild(n).x
        return max(xWrap - x0, 1f)
    }

    /**
     * Finds the cell containing the viewport centre; the fallback assumes uniform 55 px plain
     * cells and clamps the guess to the strip.
     */
    private fun stripIndexUnderMarker(): Int {
        val cx = scroll.scrollX + scroll.width * 0.5f
        for (i in 0 until innerTable.children.size) {
            val c = innerTable.getChild(i)
            if (cx >= c.x && cx < c.x + c.width) return i
        }
        val cw = cellW + cellGap
        return (scroll.scrollX / cw).toInt().coerceIn(0, strip.size - 1)
    }

    /**
     * An outcome absent from the strip skips the animation and reveals at once; if sizes are not
     * ready, one retry runs on the next frame, and that retry does nothing once the dialog has
     * left the stage and reveals directly if it fails again.
     */
    private fun beginSpin(rewardType: String, rewardCount: Int, serverOutcomeIndex: Int) {
        pendingReward = rewardType to rewardCount
        val idx = resolveStripOutcomeIndex(rewardType, rewardCount, serverOutcomeIndex)
        if (idx < 0) {
            showReveal(rewardType, rewardCount)
            return
        }
        if (!tryStartSpinAnimation(idx)) {
            // Размеры ленты могут быть ещё не посчитаны — повторяем на следующем кадре.
            Gdx.app.postRunnable {
                if (stage == null) return@postRunnable
                if (!tryStartSpinAnimation(idx)) {
                    pendingReward?.let { (t, c) -> showReveal(t, c) }
                }
            }
        }
    }

    /** @return true, если анимация запущена; false, если у ленты ещё нет размеров или цель не найдена. */
    private fun tryStartSpinAnimation(idx: Int): Boolean {
        // Validating and laying out both actors gives cell positions and the scroll content width
        // before they are measured.
        scroll.validate()
        innerTable.validate()
        innerTable.layout()
        scroll.validate()
        // A zero-width first cell means the strip has not been laid out yet.
        if (innerTable.children.size == 0 || innerTable.getChild(0).width <= 0.5f) return false
        val maxScroll = maxScrollX()
        val period = lootCyclePeriodPx()
        if (maxScroll <= 1f || period <= 1f) return false
        // When the strip is longer than 5.5 periods, the current position is pulled back so at
        // least 5.5 periods remain ahead. With period 220 and maxScroll 2700 the limit is 1490,
        // and scrollX 2000 jumps to 1490.
        val maxWrapBlocks = 5.5f
        if (maxScroll > maxWrapBlocks * period) {
            val newMax = max(maxScroll - maxWrapBlocks * period, 0f)
            if (scroll.scrollX > newMax) {
                scroll.scrollX = newMax
                scroll.validate()
            }
        }
        val targetDest = computeSpinTargetScroll(idx, maxScroll, period) ?: return false
        // The spin starts from wherever the idle scroll currently is.
        spinStartScroll = scroll.scrollX
        spinTargetScroll = targetDest
        spinElapsed = 0f
        lastTickIdx = -1
        phase = Phase.Spinning
        statusLabel.setText(tr("Удача на коне…"))
        return true
    }

    /**
     * The server index is used only if it points at an outcome with the same type and count;
     * otherwise the first matching outcome is taken, and -1 means no match.
     */
    private fun resolveStripOutcomeIndex(rewardType: String, rewardCount: Int, serverOutcomeIndex: Int): Int {
        if (serverOutcomeIndex in outcomes.indices &&
            outcomes[serverOutcomeIndex].typeItem == rewardType &&
            outcomes[serverOutcomeIndex].count == rewardCount
        ) {
            return serverOutcomeIndex
        }
        return outcomes.indexOfFirst { it.typeItem == rewardType && it.count == rewardCount }
    }

    /**
     * The scroll that centres a slot is its centre x minus half the viewport. Copies idxBase,
     * idxBase + n, idxBase + 2n and so on are tried: first the one in range and at least 4.5
     * periods ahead, then any in range, then the copy in cycle 7, clamped. With n = 4 and idxBase
     * = 2 the candidates are slots 2, 6, 10 and so on.
     */
    private fun computeSpinTargetScroll(idxBase: Int, maxScroll: Float, period: Float): Float? {
        val n = outcomes.size
        val cw = scroll.width
        val minAhead = scroll.scrollX + period * 4.5f
        var targetDest: Float
        var idx = idxBase
        var best: Float? = null
        while (idx < innerTable.children.size) {
            val cx = centerXOfStripSlot(idx)
            targetDest = cx - cw * 0.5f
            val inRange = targetDest in 0f..maxScroll
            if (inRange && targetDest >= minAhead) {
                best = targetDest
                break
            }
            idx += n
        }
        if (best == null) {
            idx = idxBase
            while (idx < innerTable.children.size) {
                val cx = centerXOfStripSlot(idx)
                targetDest = cx - cw * 0.5f
                if (targetDest in 0f..maxScroll) {
                    best = targetDest
                    break
                }
                idx += n
            }
        }
        if (best == null) {
            // stripCycles / 2 = 7, the copy in the middle of the strip.
            val midIdx = idxBase + (stripCycles / 2) * n
            if (midIdx < innerTable.children.size) {
                targetDest = centerXOfStripSlot(midIdx) - cw * 0.5f
                best = targetDest.coerceIn(0f, maxScroll)
            }
        }
        return best
    }

    /**
     * Content width minus viewport width, never negative.
     */
    private fun maxScrollX(): Float = max((scroll.actor?.width ?: 0f) - scroll.width, 0f)

    override fun act(delta: Float) {
        super.act(delta)
        if (outcomes.isEmpty()) return
        scroll.validate()
        when (phase) {
            // Idle scroll: crossing the end subtracts the full max, so with maxX 3000 a next value
            // of 3000.3 becomes 0.3; this continues while the server answer is pending.
            Phase.Preview, Phase.WaitingServer -> {
                val maxX = maxScrollX().coerceAtLeast(0.001f)
                val wrapD = maxX
                val next = scroll.scrollX + previewScrollSpeed * delta
                scroll.scrollX = if (next > maxX) next - wrapD else next
            }
            // Ease-out quintic k = 1 − (1 − u)^5: at u = 0.5 k is about 0.97, so most of the
            // distance passes in the first 2.5 of the 5 seconds and the strip then slows onto the
            // target.
            Phase.Spinning -> {
                spinElapsed += delta
                val u = (spinElapsed / spinDuration).coerceIn(0f, 1f)
                val k = 1f - (1f - u).pow(5f)
                scroll.scrollX = spinStartScroll + (spinTargetScroll - spinStartScroll) * k
                // A click plays each time a different cell comes under the marker.
                val curIdx = stripIndexUnderMarker()
                if (curIdx != lastTickIdx) {
                    lastTickIdx = curIdx
                    Sounds.playClick(0.28f)
                }
                // Snaps to the exact target and reveals; showReveal switches the phase to
                // ApplyingReward, so this runs once per spin.
                if (u >= 1f) {
                    scroll.scrollX = spinTargetScroll
                    scroll.validate()
                    innerTable.validate()
                    pendingReward?.let { (t, c) -> showReveal(t, c) }
                }
            }
            else -> Unit
        }
    }

    /**
     * Closing is refused from the server request until the apply-reward response arrives.
     */
    private fun isCloseBlocked(): Boolean =
        phase == Phase.WaitingServer || phase == Phase.Spinning || phase == Phase.ApplyingReward

    /**
     * Removes any card from an earlier purchase, appends the result under the status label, keeps
     * buying disabled until the apply response, and asks the server to apply the reward.
     */
    private fun showReveal(typeItem: String, count: Int) {
        phase = Phase.ApplyingReward
        statusLabel.setText(tr("Выпало:"))
        revealTable?.remove()
        val tpl = ItemsRepo.getByCodeOrNull(typeItem)
        val name = tpl?.name ?: typeItem
        val qty = if (count > 1) " ×$count" else ""
        // Weapon-skin art is 120 px wide, other art 52 px.
        val artW = if (skinWeaponIconLabel(typeItem) != null) 120f else 52f
        val table = Table(skin).apply {
            background = DrawUtils.generateDrawableColor(Color(0.16f, 0.14f, 0.12f, 1f))
            pad(10f)
            val art = outcomeArt(typeItem).apply {
                setScaling(Scaling.fit)
                setSize(artW, 52f)
            }
            add(art).size(artW, 52f).pad(4f).row()
            add(
                Label("$name$qty", skin).apply {
                    setFontScale(0.85f)
                    setAlignment(Align.center)
                    setWrap(true)
                },
            ).width(viewportW - 24f).padTop(4f)
        }
        revealTable = table
        bodyTable.add(table).width(viewportW).padTop(6f).padBottom(4f).row()
        bodyTable.pack()
        buyButton.isDisabled = true
        gameState.connection.send(DonateCaseApplyRewardRequestBin())
    }

    /**
     * Always ends in Done with the button enabled; on success it plays a sound, asks for fresh
     * hero data and posts a short message, while a missing pendingReward only refreshes hero data.
     */
    fun onDonateCaseApplyRewardResponse(ok: Boolean, message: String) {
        phase = Phase.Done
        buyButton.isDisabled = false
        if (!ok) {
            hud.showMessage(message)
            return
        }
        val r = pendingReward
        if (r == null) {
            gameState.connection.send(GetHeroDataRequestBin())
            return
        }
        val tplView = ItemsRepo.getByCodeOrNull(r.first)
        val nameReward = tplView?.name ?: r.first
        val qtyReward = if (r.second > 1) " ×${r.second}" else ""
        Sounds.playQuestEnd(0.85f)
        gameState.connection.send(GetHeroDataRequestBin())
        hud.shortMessage.pushMessage("Получено: $nameReward$qtyReward — предмет в инвентаре.")
    }

    /**
     * onClosed runs only while the flag is set, so not during construction and not from inside the
     * base hide.
     */
    private fun notifyClosedIfReady() {
        if (!closeCallbackEnabled) return
        onClosed()
    }

    /**
     * Calls onClosed itself and then turns the flag off while the base hide runs, so a nested call
     * into hide(action) does not call it a second time; finally restores the flag even if the base
     * hide throws.
     */
    override fun hide() {
        if (isCloseBlocked()) {
            hud.showMessage(tr("Дождитесь окончания рулетки и получения награды"))
            return
        }
        notifyClosedIfReady()
        val callbackWasEnabled = closeCallbackEnabled
        closeCallbackEnabled = false
        try {
            super.hide()
        } finally {
            closeCallbackEnabled = callbackWasEnabled
        }
    }

    /**
     * Same blocking and close callback as hide(), for hides that run an action.
     */
    override fun hide(action: Action?) {
        if (isCloseBlocked()) {
            hud.showMessage(tr("Дождитесь окончания рулетки и получения награды"))
            return
        }
        notifyClosedIfReady()
        super.hide(action)
    }

    /**
     * The frame comes from StalkerDialogLayout.framedPopup inside contentTable rather than from
     * the base dialog.
     */
    override fun usesBuiltInFrame(): Boolean = false
}
