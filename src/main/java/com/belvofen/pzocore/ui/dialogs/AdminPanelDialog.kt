/*
 * Builds a tabbed admin dialog whose controls turn form input into AdminPanelRequestBin requests
 * and show each server reply as a HUD message. The init block builds the main window (cards, the
 * pinned ban section, the tab bar and six tab tables) and then the item picker; the mob picker is
 * built while the "World" tab is assembled. Two sub-windows, one for choosing items and one for
 * choosing tournament mobs, share the stage with the main window. While a picker is open the main
 * window is made non-modal, and closing the picker makes it modal again. Picked codes go into
 * shared fields (selectedItemCode, mailItemCode, tournamentTargetCode), and pickerTarget decides
 * which field receives an item choice. The nick in nickField is the target of every operation
 * except mail.
 */
package com.belvofen.pzocore.ui.dialogs

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.scenes.scene2d.Action
import com.badlogic.gdx.scenes.scene2d.Actor
import com.badlogic.gdx.scenes.scene2d.Group
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.Stage
import com.badlogic.gdx.scenes.scene2d.Touchable
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane
import com.badlogic.gdx.scenes.scene2d.ui.Skin
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.scenes.scene2d.ui.TextButton
import com.badlogic.gdx.scenes.scene2d.ui.TextField
import com.badlogic.gdx.scenes.scene2d.ui.Window
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.badlogic.gdx.utils.Align
import com.belvofen.pzocore.game.GameState
import com.belvofen.pzocore.localization.tr
import com.belvofen.pzocore.mapobjects.units.Player
import com.belvofen.pzocore.repos.ItemsRepo
import com.belvofen.pzocore.ui.ClosableDialog
import com.belvofen.pzocore.ui.hud.Hud
import com.belvofen.pzocore.utils.DrawUtils
import com.belvofen.pzocore.utils.FactionUi
import com.belvofen.pzocore.utils.ItemIconUi
import com.belvofen.pzoprotocol.AdminPanelRequestBin
import com.belvofen.pzoprotocol.AdminPanelResponseBin

/**
 * Админ-панель с вкладками. Секция «Бан/Разбан» закреплена в основном окне независимо от
 * выбранной вкладки; модератор видит только её.
 */
class AdminPanelDialog(
    private val gameState: GameState,
    private val skin: Skin,
    internal val hud: Hud
) {
    // --- Основное окно.

    private var panelTitleRu: String = "Админ-панель"

    /**
     * The anonymous ClosableDialog is created before the fields declared below it. Kotlin runs
     * property initializers in declaration order, so its hide override cannot assume the picker
     * windows exist yet.
     */
    private val window = object : ClosableDialog("Админ-панель", skin) {
        init {
            isModal = true
            setSize(860f, 680f)
        }

        // Заголовок задан по-русски — переводим его по текущему языку.
        override fun frameTitleText(): String = tr(panelTitleRu)

        // Вместе с окном убираем и окна выбора, иначе они останутся висеть на сцене.
        override fun hide(action: Action?) {
            // panelReady is only set at the end of buildMainContent. Until then focus release and
            // picker removal are skipped, because pickerWindow and mobPickerWindow may not be
            // initialized while construction is still running.
            if (panelReady) releaseKeyboardFocus()
            super.hide(action)
            if (panelReady) {
                pickerWindow.remove()
                mobPickerWindow.remove()
            }
        }
    }

    // --- Онлайн и комиссия обменов.

    internal val onlineHeadLabel = Label(tr("Онлайн: …"), skin).apply {
        // The text is replaced with the live count by refreshOnlineCount each time the panel is
        // shown.
        setFontScale(1.18f)
        color = Color(0.58f, 0.9f, 0.68f, 1f)
    }
    private val onlineHintLabel = Label(tr("персонажей с активным подключением"), skin)
        .apply { setFontScale(0.66f); color = HINT_COLOR }

    internal val commissionHeadLabel = Label(tr("Комиссия обменов: …"), skin).apply {
        setFontScale(1.0f)
        color = Color(0.9f, 0.8f, 0.45f, 1f)
    }
    private val commissionHintLabel = Label(
        tr("5% с передачи аномалитов игрок-игрок, суммарно"), skin
    ).apply {
        setFontScale(0.66f); color = HINT_COLOR
    }

    // --- Цель действий (общая для вкладок и бан-секции, кроме почты).

    internal val nickField = TextField("", skin).apply {
        // The hint says an empty nick means the caller. The text is sent unchanged, so resolving
        // an empty nick is left to the server.
        messageText = "Ник цели (пусто = себе)"
        maxLength = 20
    }

    // --- Бан (закреплён в основном окне, доступен обеим ролям).

    internal val banHoursField = TextField("24", skin)
    /**
     * Hours are parsed only when the ban button is pressed. Non-numeric text falls back to 24, and
     * the label says 0 means permanent.
     */
    internal val banReasonField = TextField("", skin).apply { messageText = "Причина бана" }

    // --- Предметы (вкладка «Предметы»).

    internal val itemCountField = TextField("1", skin)
    /**
     * Updated by the item picker's click handler when pickerTarget is GIVE_ITEM.
     */
    internal val selectedItemLabel = Label(tr("Предмет: не выбран"), skin).apply {
        setWrap(true); setAlignment(Align.left)
    }
    /**
     * Stays null until an item is picked. While it is null, the give-item button sends nothing.
     */
    internal var selectedItemCode: String? = null

    // --- Деньги (вкладка «Деньги»).

    internal val moneyField = TextField("1000", skin)
    /**
     * Amounts are sent as raw text in the code argument, so this dialog does no number validation.
     */
    internal val donatField = TextField("100", skin)

    // --- Прокачка (вкладка «Прокачка»).

    private val expCombatField = TextField("500", skin)
    private val expSurvField = TextField("500", skin)
    private val expSupField = TextField("500", skin)
    internal val expBpField = TextField("500", skin)

    // --- Почта (вкладка «Почта»).

    internal val mailTargetField = TextField("", skin).apply {
        // An empty nick or "*" means every player. When the mail is sent, a blank value is turned
        // into "*".
        messageText = "Ник (пусто или * = всем)"
        maxLength = 20
    }
    internal val mailBodyField = TextField("", skin).apply { messageText = "Текст письма" }
    /**
     * Parsed at send time, and non-numeric text becomes 0. The item count field next to it is used
     * only when an attachment is chosen.
     */
    internal val mailMoneyField = TextField("0", skin)
    internal val mailItemCountField = TextField("1", skin)
    internal val mailItemLabel = Label(tr("Вложение: нет"), skin).apply {
        setWrap(true); setAlignment(Align.left)
    }
    /**
     * Null means no attachment. The mail sender then sends an empty code and a count of 0.
     */
    internal var mailItemCode: String? = null

    // --- Общий выбор предметов ([PickerTarget]).

    /** Что делать с выбранным в [pickerWindow] предметом. */
    internal enum class PickerTarget { GIVE_ITEM, TOURNAMENT_COLLECT, MAIL_ATTACH }

    /**
     * Set by openItemPicker before the grid is shown, so a single picker window can serve the
     * give, mail-attachment and tournament-collect flows.
     */
    internal var pickerTarget: PickerTarget = PickerTarget.GIVE_ITEM

    /**
     * Added to the stage lazily by show and removed by hide. Its visibility is switched rather
     * than its parent.
     */
    private val pickerWindow = Window("Выбор предмета", skin).apply {
        isModal = true
        setSize(640f, 420f)
        styleSubWindow(this, "Выбор предмета")
    }
    /**
     * Assigned in buildPicker, which the init block calls after buildMainContent.
     * rebuildPickerGrid must not run before that.
     */
    private lateinit var pickerScroll: ScrollPane
    private val pickerFilter = TextField("", skin).apply { messageText = "Фильтр по id…" }
    private val pickerCountLabel = Label("", skin).apply {
        color = HINT_COLOR; setFontScale(0.7f)
    }

    // --- Вкладки.

    private enum class Tab(val ruLabel: String) {
        ITEMS("Предметы"),
        LEVELING("Прокачка"),
        MONEY("Деньги"),
        FACTION("Группировка"),
        WORLD("Мир"),
        MAIL("Почта")
    }

    /**
     * Remembered across shows, so reopening the panel brings back the last tab.
     */
    private var currentTab = Tab.ITEMS
    /**
     * Every tab table is built once and kept here. Switching tabs only swaps children, so the
     * values typed into fields survive tab changes.
     */
    private val tabContents = mutableMapOf<Tab, Table>()
    private val tabButtons = mutableMapOf<Tab, TextButton>()
    private val tabBar = Table(skin)
    private val tabContentContainer = Table(skin).apply { top().left() }

    /**
     * Holds the tab bar and the tab content. show hides it for the moderator-only view, while the
     * ban card above it stays visible.
     */
    private val nonBanSection = Table(skin)
    /**
     * lateinit because it is assigned inside buildMainContent, and show depends on that having
     * run.
     */
    private lateinit var commissionCard: Table

    // --- Турниры.

    private var tournamentKind = "kill"
    /**
     * Holds either a mob code from tournamentMobs or an item code from the item picker, depending
     * on tournamentKind. It is cleared whenever the kind changes.
     */
    internal var tournamentTargetCode: String = ""
    internal val tournamentTargetLabel = Label(tr("Цель не выбрана"), skin).apply { setWrap(true) }
    private val tournamentCountField = TextField("50", skin)
    private val tournamentLevelMinField = TextField("0", skin)
    private val tournamentLevelMaxField = TextField("0", skin)
    /**
     * Pairs of server mob code and Russian display name. The mob picker lists them in this order.
     */
    private val tournamentMobs = listOf(
        "zombi" to "Зомби", "dog" to "Собака", "kaban" to "Кабан", "kaban_boss" to "Босс-кабан",
        "bandit" to "Бандит", "bandit_boss" to "Монтана (босс-бандит)"
    )
    private val mobPickerWindow = Window("Выбор моба", skin).apply {
        isModal = true
        setSize(360f, 360f)
        styleSubWindow(this, "Выбор моба")
    }

    // --- Публичный API.

    /**
     * Показать окно выбора предмета из [ItemsRepo] (сетка иконок).
     */
    internal fun openItemPicker(target: PickerTarget) {
        // Recorded first because the cell click handlers read pickerTarget when an item is
        // clicked.
        pickerTarget = target
        // Основное окно не должно перехватывать ввод, пока открыт выбор предмета.
        window.isModal = false
        // Clearing the filter and rebuilding the grid with an empty needle always reopens the
        // picker with the full, unfiltered list.
        pickerFilter.text = ""
        rebuildPickerGrid("")
        pickerWindow.isVisible = true
        pickerWindow.toFront()
    }

    /**
     * Drops keyboard focus only when the focused actor sits inside one of the three windows, so
     * focus held elsewhere on the stage is left alone. Scroll focus is cleared only for the two
     * picker windows.
     */
    private fun releaseKeyboardFocus() {
        // Takes the stage from whichever window is still attached. If none is attached, there is
        // nothing to release.
        val stage = window.stage ?: pickerWindow.stage ?: mobPickerWindow.stage ?: return
        val kb = stage.keyboardFocus ?: return
        if (kb.isDescendantOf(window) || kb.isDescendantOf(pickerWindow) ||
                kb.isDescendantOf(mobPickerWindow)) {
            stage.setKeyboardFocus(null)
        }
        val scroll = stage.scrollFocus
        if (scroll != null && (scroll.isDescendantOf(pickerWindow) ||
                scroll.isDescendantOf(mobPickerWindow))) {
            stage.setScrollFocus(null)
        }
    }

    /**
     * Reverses openItemPicker: the picker is hidden, and the main window becomes modal again and
     * is brought back to the front.
     */
    internal fun closeItemPicker() {
        releaseKeyboardFocus()
        pickerWindow.isVisible = false
        window.isModal = true
        window.toFront()
    }

    /** Динамическое заполнение сетки при смене фильтра. */
    private fun rebuildPickerGrid(filter: String) {
        // Matching is a case-insensitive substring test on the trimmed filter. A blank filter
        // matches every code.
        val needle = filter.trim()
        val all = ItemsRepo.allItemCodesSorted()
        // At most 2000 codes are placed in the grid. The count label notes when this cap was
        // reached.
        val visible = all.filter { needle.isEmpty() || it.contains(needle, ignoreCase = true) }.take(2000)
        pickerCountLabel.setText(
            tr("Найдено: ${visible.size}" + if (visible.size >= 2000) " (показаны первые 2000)" else "")
        )
        // A fresh grid table replaces the scroll pane's widget on every call, so the old cells are
        // dropped as a whole.
        val grid = Table(skin)
        if (visible.isEmpty()) {
            grid.add(Label(tr("Нет предметов (каталог не загружен или фильтр пуст)."), skin))
                .pad(12f)
            pickerScroll.widget = grid
            return
        }
        // Codes are laid out in rows of seven. A new row table starts whenever col wraps back to
        // 0, so 15 codes give rows of 7, 7 and 1.
        val perRow = 7
        var col = 0
        var row = Table(skin)
        for (code in visible) {
            // The row created before the loop is only a placeholder. The first pass always
            // replaces it, because col starts at 0.
            if (col == 0) {
                row = Table(skin)
                grid.add(row).row()
            }
            row.add(buildPickerCell(code)).size(PICK_CELL, PICK_CELL).pad(3f)
            col++
            if (col >= perRow) {
                col = 0
            }
        }
        pickerScroll.widget = grid
    }

    /** Одна ячейка в сетке выбора; при наведении подсвечивается. */
    private fun buildPickerCell(code: String): Group {
        // Draws a 1-pixel frame: the border fills the whole 52-unit cell, and the fill on top is
        // 50 units offset by 1.
        val border = Image(DrawUtils.generateDrawableColor(StalkerDialogLayout.itemCellBorderColor())).apply {
            setSize(PICK_CELL, PICK_CELL)
        }
        val fill = Image(DrawUtils.generateDrawableColor(StalkerDialogLayout.itemCellFillColor())).apply {
            setSize(PICK_CELL - 2f, PICK_CELL - 2f)
            setPosition(1f, 1f)
        }
        // Centred inside the cell: (52 − 40) / 2 puts the 40-unit icon at offset 6 on both axes.
        val icon = ItemIconUi.ofItem(code, PICK_ICON, PICK_ICON).apply {
            setPosition((PICK_CELL - PICK_ICON) / 2f, (PICK_CELL - PICK_ICON) / 2f)
        }
        val group = Group().apply {
            setSize(PICK_CELL, PICK_CELL)
            addActor(border)
            addActor(fill)
            addActor(icon)
            touchable = Touchable.enabled
            addListener(object : ClickListener() {
                override fun clicked(event: InputEvent, x: Float, y: Float) {
                    // Sends the picked code to one of three destinations, according to the
                    // pickerTarget set when the picker was opened.
                    when (pickerTarget) {
                        PickerTarget.GIVE_ITEM -> {
                            selectedItemCode = code
                            selectedItemLabel.setText("Предмет: " + code)
                        }
                        PickerTarget.MAIL_ATTACH -> {
                            mailItemCode = code
                            mailItemLabel.setText("Вложение: " + code)
                        }
                        PickerTarget.TOURNAMENT_COLLECT -> {
                            tournamentTargetCode = code
                            tournamentTargetLabel.setText("Цель: " + code)
                            tournamentTargetLabel.color = OK_LABEL_COLOR
                        }
                    }
                    // Closing the picker after every choice also hands modality back to the main
                    // window.
                    closeItemPicker()
                }

                // Hover swaps in a new hover-colored drawable, and exit swaps in a new one with
                // the normal fill color.
                override fun enter(
                    event: InputEvent?, x: Float, y: Float, pointer: Int, fromActor: Actor?
                ) {
                    fill.drawable =
                        DrawUtils.generateDrawableColor(StalkerDialogLayout.itemCellHoverColor())
                }

                override fun exit(
                    event: InputEvent?, x: Float, y: Float, pointer: Int, toActor: Actor?
                ) {
                    fill.drawable =
                        DrawUtils.generateDrawableColor(StalkerDialogLayout.itemCellFillColor())
                }
            })
        }
        return group
    }

    fun show(stage: Stage) {
        // Looks up the hero's Player object to get its name. If there is no hero, or the object is
        // not a Player, myName is null.
        val myName = gameState.hero?.let { (gameState.remoteObjectProcessor.getObject(it.playerId) as? Player)?.name }
        // Модератор видит ТОЛЬКО «Бан / Разбан»: вкладки и закреплённая «Комиссия обменов» скрыты.
        val moderatorOnly = myName.equals("Kestrel", ignoreCase = true)
        // The moderator check compares the name, ignoring case, with one hard-coded nickname. A
        // null name compares unequal, so the full admin panel is shown.
        nonBanSection.isVisible = !moderatorOnly
        commissionCard.isVisible = !moderatorOnly
        // Only the Russian title is stored here. frameTitleText translates it whenever the frame
        // title is drawn.
        panelTitleRu = if (moderatorOnly) "Модерация (только бан)" else "Админ-панель"
        if (moderatorOnly) {
            window.setSize(560f, 420f)
        } else {
            window.setSize(860f, 680f)
        }
        // Both pickers start hidden on every show, even if they were left open when the panel was
        // last hidden.
        pickerWindow.isVisible = false
        mobPickerWindow.isVisible = false
        window.isModal = true
        window.show(stage)
        // hide removes the picker windows from the stage, so each show has to re-add any picker
        // that is not attached.
        if (pickerWindow.parent == null) {
            stage.addActor(pickerWindow)
        }
        if (mobPickerWindow.parent == null) {
            stage.addActor(mobPickerWindow)
        }
        // Both pickers are re-centred on each show, using the current stage size.
        pickerWindow.setPosition(
            (stage.width - pickerWindow.width) / 2f, (stage.height - pickerWindow.height) / 2f
        )
        mobPickerWindow.setPosition(
            (stage.width - mobPickerWindow.width) / 2f, (stage.height - mobPickerWindow.height) / 2f
        )
        // The online count is fetched on every show. The commission is fetched only for the full
        // view, because its card is hidden otherwise.
        refreshOnlineCount()
        // Комиссию обменов запрашиваем только для админа (модератору секция скрыта).
        if (!moderatorOnly) refreshExchangeCommission()
    }

    /**
     * The window hide override already removes the pickers once panelReady is true. The explicit
     * removal here also covers any call made before that.
     */
    fun hide() {
        window.hide()
        pickerWindow.remove()
        mobPickerWindow.remove()
        releaseKeyboardFocus()
    }

    /**
     * The panel counts as visible while the main window is attached to a stage. The network
     * callbacks check this before updating labels.
     */
    val isVisible: Boolean get() = window.stage != null

    // --- Построение UI.

    private fun card(title: String, width: Float = CARD_W, build: (Table) -> Unit): Table {
        // The content table gives every child left alignment and 8 units of bottom padding by
        // default. The column around it adds the dark background and a header band, and both are
        // given the same fixed width.
        val inner = Table(skin).apply {
            top().left()
            defaults().left().padBottom(8f)
            build(this)
        }
        val scrollFriendlyColumn = Table(skin).apply {
            top().left()
            background = StalkerDialogLayout.darkPanelDrawable(skin)
            val headerUi = StalkerDialogLayout.columnHeaderBand(skin, title)
            add(headerUi).growX().width(width).row()
            add(inner).width(width).pad(10f, 12f, 12f, 12f).top().left().row()
        }
        return scrollFriendlyColumn
    }

    /**
     * The default width of 756 equals CARD_W minus the 24 units of card padding used throughout
     * the dialog.
     */
    private fun hintLabel(text: String, width: Float = 756f): Label =
        Label(tr(text), skin).apply {
            color = HINT_COLOR; setFontScale(0.72f); setWrap(true); this.width = width
        }

    /**
     * Translates the caption and wires a single click handler to onClick. Most action buttons in
     * the dialog are built with this helper.
     */
    private fun okButton(text: String, onClick: () -> Unit): TextButton =
        TextButton(tr(text), skin).apply { addListener(object : ClickListener() { override fun clicked(e: InputEvent?, x: Float, y: Float) = onClick() }) }

    private fun buildMainContent() {
        // Scrolling is allowed on both axes, so the 780-wide cards stay reachable inside the
        // 700-wide content area.
        val scroll = ScrollPane(Table(skin), skin).apply { setFadeScrollBars(false); setScrollingDisabled(false, false) }
        val outer = Table(skin).apply { pad(8f) }

        // Карточка онлайна.
        outer.add(card("Онлайн") { c ->
            c.add(Table(c.skin).apply {
                add(onlineHeadLabel).left()
                add(onlineHintLabel).left().padLeft(10f)
            }).left().row()
        }).width(CARD_W).padBottom(10f).row()

        // Комиссия обменов — модератору скрыта (см. show).
        commissionCard = card("Комиссия обменов") { c ->
            c.add(Table(c.skin).apply {
                add(commissionHeadLabel).left()
            }).left().row()
            c.add(commissionHintLabel).left()
        }
        // Stored in a field, unlike the other cards, so show can hide it for the moderator-only
        // view.
        outer.add(commissionCard).width(CARD_W).padBottom(10f).row()

        // Блок цели (общий для вкладок и бана, кроме почты).
        outer.add(card("Цель") { c ->
            c.add(Label(tr("Ник цели действий ниже (кроме почты — у неё свой ник):"), c.skin).apply { setWrap(true) })
                .width(CARD_W - 24f).left().row()
            c.add(nickField).width(CARD_W - 24f).height(FIELD_H).left()
        }).width(CARD_W).padBottom(10f).row()

        // Бан — закреплён и доступен обеим ролям.
        outer.add(card("Бан / Разбан") { c ->
            c.add(Table(c.skin).apply {
                // The hours field is read only when the ban button is clicked, not while the user
                // is typing.
                add(Label(tr("Часов (0 = навсегда):"), c.skin)).left(); add(banHoursField).width(100f).height(FIELD_H).padLeft(8f)
            }).left().row()
            c.add(Label(tr("Причина:"), c.skin)).left().row()
            c.add(banReasonField).width(CARD_W - 24f).height(FIELD_H).left().row()
            c.add(Table(c.skin).apply {
                // The target nick goes in the text argument and the reason in the code argument,
                // and the hours go in the first integer argument, defaulting to 24.
                add(okButton("Забанить (ник в «Цель»)") { sendOp(4, nickField.text, banReasonField.text, banHoursField.text.toIntOrNull() ?: 24, 0) }).height(FIELD_H).left()
                // Unbanning sends only the nick. The reason and hours fields are ignored.
                add(okButton("Снять бан") { sendOp(17, nickField.text, "", 0, 0) }).height(FIELD_H).padLeft(10f).left()
            }).left()
        }).width(CARD_W).padBottom(14f).row()

        // Основная часть полного меню с вкладками (закреплена ниже бан-блока).
        nonBanSection.top().left()
        // The tab bar must be built before any tab is switched to, because switchTab recolors the
        // buttons stored in tabButtons.
        buildTabBar()
        nonBanSection.add(tabBar).left().padBottom(8f).row()
        nonBanSection.add(tabContentContainer).left().row()
        // All six tabs are built up front and kept in tabContents. Building the World tab also
        // fills mobPickerWindow through buildTournamentSection.
        tabContents[Tab.ITEMS] = buildItemsTab()
        tabContents[Tab.LEVELING] = buildLevelingTab()
        tabContents[Tab.MONEY] = buildMoneyTab()
        tabContents[Tab.FACTION] = buildFactionTab()
        tabContents[Tab.WORLD] = buildWorldTab()
        tabContents[Tab.MAIL] = buildMailTab()
        // Shows whichever tab is stored in currentTab, which is ITEMS the first time the panel is
        // built.
        switchTab(currentTab)
        outer.add(nonBanSection).left().row()

        scroll.widget = outer
        window.contentTable.clear()
        // Whatever the window has been resized to, the scroll area is fixed at 700 by 600, so
        // content wider or taller than that scrolls.
        window.contentTable.add(scroll).expand().fill().width(700f).height(600f)
        // Removes the default buttons before adding the single "Close" button, whose handler calls
        // this class's hide so the pickers are removed as well.
        window.buttonTable.clearChildren()
        window.button(TextButton(tr("Закрыть"), skin).apply { addListener(object : ClickListener() { override fun clicked(e: InputEvent?, x: Float, y: Float) { hide() } }) })
        // Only from this point can the window's hide override safely touch the picker windows.
        panelReady = true
    }

    private var panelReady = false

    /**
     * One button is made for each Tab entry, in enum order. Each handler captures its own tab
     * value.
     */
    private fun buildTabBar() {
        tabBar.clearChildren()
        for (tab in Tab.entries) {
            val btn = TextButton(tr(tab.ruLabel), skin).apply {
                addListener(object : ClickListener() {
                    override fun clicked(e: InputEvent?, x: Float, y: Float) {
                        switchTab(tab)
                    }
                })
            }
            tabButtons[tab] = btn
            tabBar.add(btn).height(FIELD_H).padRight(6f).padBottom(6f)
        }
    }

    private fun switchTab(tab: Tab) {
        currentTab = tab
        // The active tab's button is tinted OK_LABEL_COLOR and all others are reset to white.
        for ((t, b) in tabButtons) b.color = if (t == tab) OK_LABEL_COLOR else Color.WHITE
        // clearChildren detaches the previous tab table without disposing of it, so it can be
        // re-added later with its state intact.
        tabContentContainer.clearChildren()
        tabContents[tab]?.let { tabContentContainer.add(it).left().row() }
    }

    // --- Вкладка «Предметы».

    private fun buildItemsTab(): Table = Table(skin).apply {
        top().left()
        add(card("Выдать предмет") { c ->
            c.add(selectedItemLabel).width(CARD_W - 24f).row()
            c.add(Table(c.skin).apply {
                add(okButton("Выбрать предмет…") { openItemPicker(PickerTarget.GIVE_ITEM) }).height(FIELD_H).left()
                add(Label(tr("Кол-во:"), c.skin)).padLeft(12f)
                add(itemCountField).width(90f).height(FIELD_H).padLeft(4f)
            }).left().row()
            c.add(okButton("Выдать предмет (ник в «Цель»)") {
                // Clicking without a picked item does nothing and gives no message.
                val code = selectedItemCode ?: return@okButton
                // The count falls back to 1 when the text is not a number. It is not clamped, so 0
                // or negative values are passed on unchanged.
                sendOp(14, nickField.text, code, itemCountField.text.toIntOrNull() ?: 1, 0)
            }).height(FIELD_H)
        }).left().row()
    }

    // --- Вкладка «Прокачка».

    private fun buildLevelingTab(): Table = Table(skin).apply {
        top().left()
        add(card("Опыт веток") { c ->
            fun expRow(label: String, field: TextField, branch: Int) {
                c.add(Table(c.skin).apply {
                    add(Label(tr(label), c.skin)).width(110f).left()
                    add(field).width(110f).height(FIELD_H).padLeft(4f)
                    // The branch number doubles as the operation code, and the experience amount
                    // is sent as text in the code argument.
                    add(okButton("OK") { sendOp(branch, nickField.text, field.text, 0, 0) }).height(FIELD_H).padLeft(6f)
                }).left().row()
            }
            // Op codes 5, 6 and 7 match the three branch rows in the order shown.
            expRow("Бой:", expCombatField, 5)
            expRow("Выживание:", expSurvField, 6)
            expRow("Поддержка:", expSupField, 7)
        }).left().padBottom(12f).row()
        add(card("Боевой пропуск") { c ->
            c.add(hintLabel("Опыт сезонного пропуска — уровень пересчитается сразу, награды выдаются игроком через окно БП как обычно.")).width(CARD_W - 24f).row()
            c.add(Table(c.skin).apply {
                add(Label(tr("Опыт БП:"), c.skin))
                add(expBpField).width(110f).height(FIELD_H).padLeft(6f)
                // Battle-pass experience uses op 8, with the same argument layout as the branch
                // rows.
                add(okButton("Выдать") { sendOp(8, nickField.text, expBpField.text, 0, 0) }).height(FIELD_H).padLeft(8f)
            }).left()
        }).left().row()
    }

    // --- Вкладка «Деньги».

    private fun buildMoneyTab(): Table = Table(skin).apply {
        top().left()
        add(card("Рубли и аномалиты") { c ->
            c.add(Table(c.skin).apply {
                add(Label(tr("Рубли:"), c.skin)); add(moneyField).width(130f).height(FIELD_H).padLeft(6f)
                // Rubles and anomalites are sent through different ops (2 and 3), each with the
                // amount as unparsed text.
                add(okButton("Выдать") { sendOp(2, nickField.text, moneyField.text, 0, 0) }).height(FIELD_H).padLeft(8f)
            }).left().row()
            c.add(Table(c.skin).apply {
                add(Label(tr("Аномалиты:"), c.skin)); add(donatField).width(130f).height(FIELD_H).padLeft(6f)
                add(okButton("Выдать") { sendOp(3, nickField.text, donatField.text, 0, 0) }).height(FIELD_H).padLeft(8f)
            }).left()
        }).left().row()
    }

    // --- Вкладка «Группировка».

    private fun buildFactionTab(): Table = Table(skin).apply {
        top().left()
        add(card("Группировка (лидер)") { c ->
            val factionIdField = TextField("1", c.skin).apply { messageText = "1=Вольные, 2=Горизонт, 3=Наемники, 4=Инквизиция, 5=Бандиты" }
            c.add(hintLabel("Цель — ник будущего лидера (поле «Цель» в шапке). Снимает лидерство с прежнего.")).width(CARD_W - 24f).row()
            c.add(Table(c.skin).apply {
                add(Label(tr("Id (1-5):"), c.skin)); add(factionIdField).width(70f).height(FIELD_H).padLeft(6f)
                // The faction id is sent as raw text, so a value outside 1–5 reaches the server
                // unchanged.
                add(okButton("Назначить лидера") { sendOp(10, nickField.text, factionIdField.text, 0, 0) }).height(FIELD_H).padLeft(10f)
            }).left().row()
            // The names come from FactionUi for ids 1 to 5, in the same order as the numbers the
            // id field expects.
            c.add(Label(
                "${FactionUi.name(1)} / ${FactionUi.name(2)} / ${FactionUi.name(3)} / ${FactionUi.name(4)} / ${FactionUi.name(5)}",
                c.skin
            ).apply { color = HINT_COLOR; setFontScale(0.68f) })
        }).left().row()
    }

    // --- Вкладка «Мир».

    private fun buildWorldTab(): Table = Table(skin).apply {
        top().left()
        add(card("Захваты точек") { c ->
            val capId = TextField("1", c.skin)
            c.add(Table(c.skin).apply {
                add(Label(tr("Укрепточка, квадрат:"), c.skin)); add(capId).width(80f).height(FIELD_H).padLeft(6f)
                // The square number is parsed, and non-numeric text falls back to 1. The target
                // nick is sent along with it.
                add(okButton("Начать захват") { sendOp(11, nickField.text, "", capId.text.toIntOrNull() ?: 1, 0) }).height(FIELD_H).padLeft(8f)
            }).left().row()
            // Starts the factory base capture with no arguments, so the Target field is ignored.
            c.add(okButton("Начать захват базы «Завод»") { sendOp(13, "", "", 0, 0) }).height(FIELD_H).padTop(4f)
        }).left().padBottom(12f).row()
        add(card("Бессмертие / стамина") { c ->
            c.add(hintLabel("Поле «Цель» в шапке: пусто — на себя; иначе ник онлайн-игрока.")).width(CARD_W - 24f).row()
            // Both toggles go to the nick in the Target field. The hint above says an empty field
            // means the caller.
            c.add(okButton("Вкл / выкл бессмертие (как /god)") { sendOp(12, nickField.text, "", 0, 0) }).height(FIELD_H).row()
            c.add(okButton("Вкл / выкл бесконечную стамину") { sendOp(19, nickField.text, "", 0, 0) }).height(FIELD_H)
        }).left().padBottom(12f).row()
        add(card("Турниры") { c ->
            buildTournamentSection(c)
        }).left().row()
    }

    //  --- Вкладка «Почта».

    private fun buildMailTab(): Table = Table(skin).apply {
        top().left()
        add(card("Почта") { c ->
            c.add(hintLabel("Письмо приходит и офлайн-игрокам (заберут при входе). Деньги/предмет — опционально.")).width(CARD_W - 24f).row()
            c.add(mailTargetField).width(CARD_W - 24f).height(FIELD_H).left().row()
            c.add(mailBodyField).width(CARD_W - 24f).height(FIELD_H).left().row()
            c.add(Table(c.skin).apply {
                add(Label(tr("Рубли:"), c.skin)); add(mailMoneyField).width(110f).height(FIELD_H).padLeft(4f)
                add(okButton("Выбрать предмет…") { openItemPicker(PickerTarget.MAIL_ATTACH) }).height(FIELD_H).padLeft(16f)
                add(Label(tr("Кол-во:"), c.skin)).padLeft(10f); add(mailItemCountField).width(80f).height(FIELD_H).padLeft(4f)
            }).left().row()
            c.add(mailItemLabel).width(CARD_W - 24f).left().row()
            c.add(okButton("Отправить письмо") {
                // Without an attachment the code is an empty string, so the packed field below
                // starts with "|".
                val code = mailItemCode ?: ""
                // The item count is sent only when an attachment exists. Otherwise it is 0,
                // whatever the count field contains.
                val count = if (code.isNotBlank()) (mailItemCountField.text.toIntOrNull() ?: 1) else 0
                // The attachment code and the letter body are joined by "|" into one string. For
                // example, no item and the body "hi" gives "|hi". Rubles go in the second integer.
                sendOp(
                    20,
                    mailTargetField.text.ifBlank { "*" }, code + "|" + mailBodyField.text, count,
                    mailMoneyField.text.toIntOrNull() ?: 0
                )
            }).height(FIELD_H).padTop(2f)
        }).left().row()
    }

    // --- Применение стилей.

    private fun styleSubWindow(w: Window, titleRu: String) {
        // The title is translated once at construction, unlike the main window, whose title is
        // re-translated whenever the frame title is drawn.
        w.titleLabel.setText(tr(titleRu))
        w.titleLabel.setColor(Color(0.94f, 0.9f, 0.78f, 1f))
        // Copies the current WindowStyle before changing the background, so the skin's shared
        // style object is left untouched.
        w.style = Window.WindowStyle(w.style).apply { background = StalkerDialogLayout.windowFrameDrawable(skin) }
        w.pad(8f)
    }

    // --- Выбор моба для турнира + окно.

    private fun openMobPicker() {
        // Same modality hand-off as openItemPicker. The mob list is static, so nothing is rebuilt
        // here.
        window.isModal = false
        mobPickerWindow.isVisible = true
        mobPickerWindow.toFront()
    }

    /**
     * Mirrors closeItemPicker for the mob window.
     */
    private fun closeMobPicker() {
        releaseKeyboardFocus()
        mobPickerWindow.isVisible = false
        window.isModal = true
        window.toFront()
    }

    /**
     * Builds the tournament controls into the given card and then fills the mob picker window. The
     * mob picker therefore gets its content only as a side effect of building this section.
     */
    private fun buildTournamentSection(parent: Table) {
        parent.add(hintLabel("Запускает один активный турнир для всех онлайн/оффлайн игроков. Зачёт сбора — только из спавнеров и тайников.")).width(CARD_W - 24f).row()

        // Highlights the button that matches the current tournamentKind and whitens the other one.
        fun refreshKindButtons(killButton: TextButton, dialog: AdminPanelDialog, collectButton: TextButton) {
            killButton.color = if (dialog.tournamentKind == "kill") OK_LABEL_COLOR else Color.WHITE
            collectButton.color = if (dialog.tournamentKind == "collect") OK_LABEL_COLOR else Color.WHITE
        }

        val kindButtons = Table(skin)
        val killBtn = TextButton(tr("Убить"), skin)
        val collectBtn = TextButton(tr("Собрать"), skin)
        killBtn.addListener(object : ClickListener() {
            override fun clicked(e: InputEvent?, x: Float, y: Float) {
                // Changing the kind clears any target already picked, so a mob code is never sent
                // as a collect target or an item code as a kill target.
                tournamentKind = "kill"; tournamentTargetCode = ""; tournamentTargetLabel.setText(tr("Цель не выбрана"))
                refreshKindButtons(killBtn, this@AdminPanelDialog, collectBtn)
            }
        })
        collectBtn.addListener(object : ClickListener() {
            override fun clicked(e: InputEvent?, x: Float, y: Float) {
                tournamentKind = "collect"; tournamentTargetCode = ""; tournamentTargetLabel.setText(tr("Цель не выбрана"))
                refreshKindButtons(killBtn, this@AdminPanelDialog, collectBtn)
            }
        })
        kindButtons.add(Label(tr("Действие:"), skin)).left()
        kindButtons.add(killBtn).height(FIELD_H).padLeft(6f)
        kindButtons.add(collectBtn).height(FIELD_H).padLeft(6f)
        parent.add(kindButtons).left().padBottom(4f).row()
        // Colors the buttons once at build time so the default "kill" kind is highlighted before
        // any click.
        refreshKindButtons(killBtn, this, collectBtn)

        parent.add(tournamentTargetLabel).width(CARD_W - 24f).left().padBottom(2f).row()

        val pickRow = Table(skin)
        pickRow.add(okButton("Выбрать цель…") {
            // A "collect" tournament picks from the item catalog. Every other kind opens the fixed
            // mob list.
            if (tournamentKind == "collect") openItemPicker(PickerTarget.TOURNAMENT_COLLECT) else openMobPicker()
        }).height(FIELD_H).left()
        pickRow.add(Label(tr("Кол-во:"), skin)).padLeft(12f)
        pickRow.add(tournamentCountField).width(90f).height(FIELD_H).padLeft(4f)
        parent.add(pickRow).left().padBottom(4f).row()

        parent.add(Table(skin).apply {
            add(Label(tr("Уровни мобов от:"), skin)).left()
            add(tournamentLevelMinField).width(50f).height(FIELD_H).padLeft(4f)
            add(Label(tr("до:"), skin)).padLeft(8f)
            add(tournamentLevelMaxField).width(50f).height(FIELD_H).padLeft(4f)
            add(Label(tr("(0 = любые)"), skin)).padLeft(8f)
        }).left().padBottom(4f).row()

        parent.add(Table(skin).apply {
            add(okButton("Начать турнир") {
                val target = tournamentTargetCode
                // Nothing is sent without a target. The user is told with a HUD message instead.
                if (target.isBlank()) { toast("Сначала выберите цель"); return@okButton }
                // Counts below 1, and text that is not a number, become 1. Levels are clamped to
                // the range 0–99.
                val count = (tournamentCountField.text.toIntOrNull() ?: 1).coerceAtLeast(1)
                val minLv = (tournamentLevelMinField.text.toIntOrNull() ?: 0).coerceIn(0, 99)
                val maxLv = (tournamentLevelMaxField.text.toIntOrNull() ?: 0).coerceIn(0, 99)
                // Диапазон уровней упакован как min * 100 + max (max = 0 — без верхней границы).
                val lvl = if (tournamentKind == "kill" && (minLv != 0 || maxLv != 0)) {
                    // A lower bound of 0 becomes 1 when only a maximum is given. An upper bound of
                    // 0 means none, and a maximum below the minimum is raised to the minimum.
                    val a = minLv.coerceAtLeast(1); val b = if (maxLv == 0) 99 else maxLv.coerceAtLeast(a)
                    // Examples: min 5, max 20 gives 520; min 5, max 0 gives 500; min 0, max 30
                    // gives 130; min 10, max 3 gives 1010. A maximum of 99 is stored as 0.
                    a * 100 + (if (b == 99) 0 else b)
                } else 0
                // The kind string goes in the text argument and the target code in the code
                // argument. The packed level range is sent only for kill tournaments; otherwise 0
                // is sent.
                sendOp(15, tournamentKind, target, count, lvl)
            }).height(FIELD_H).left()
            add(TextButton(tr("Завершить активный"), skin).apply {
                color = Color(0.95f, 0.78f, 0.62f, 1f)
                addListener(object : ClickListener() {
                    // Ends the active tournament with no arguments.
                    override fun clicked(e: InputEvent?, x: Float, y: Float) { sendOp(16, "", "", 0, 0) }
                })
            }).height(FIELD_H).padLeft(8f).left()
        }).left()

        buildMobPicker()
    }

    /**
     * Each mob button stores its code in tournamentTargetCode and shows both the Russian name and
     * the code before closing the picker.
     */
    private fun buildMobPicker() {
        mobPickerWindow.add(ScrollPane(Table(skin).apply {
            for ((code, ru) in tournamentMobs) {
                add(TextButton(ru, skin).apply {
                    addListener(object : ClickListener() {
                        override fun clicked(e: InputEvent?, x: Float, y: Float) {
                            tournamentTargetCode = code
                            tournamentTargetLabel.setText("Цель: $ru ($code)")
                            tournamentTargetLabel.color = OK_LABEL_COLOR
                            closeMobPicker()
                        }
                    })
                }).fillX().height(FIELD_H).padBottom(4f).row()
            }
        }, skin).apply { setFadeScrollBars(false) }).expand().fill().pad(6f).row()
        mobPickerWindow.add(TextButton(tr("Закрыть"), skin).apply { addListener(object : ClickListener() { override fun clicked(e: InputEvent?, x: Float, y: Float) { closeMobPicker() } }) }).pad(6f)
    }

    /**
     * Must run before the first rebuildPickerGrid call, because it creates pickerScroll.
     * Horizontal scrolling is turned off, so the seven-wide rows scroll only vertically.
     */
    private fun buildPicker() {
        pickerScroll = ScrollPane(Table(skin), skin).apply {
            setFadeScrollBars(false)
            setScrollingDisabled(true, false)
        }
        val toolbar = Table(skin)
        toolbar.add(Label(tr("Фильтр по id:"), toolbar.skin)).padRight(6f)
        toolbar.add(pickerFilter).height(FIELD_H).growX()
        val scrollHost = Table(skin)
        scrollHost.background = StalkerDialogLayout.gridPanelDrawable(scrollHost.skin)
        scrollHost.add(pickerScroll).expand().fill().pad(6f)
        pickerWindow.add(toolbar).growX().pad(8f, 8f, 2f, 8f).row()
        pickerWindow.add(pickerCountLabel).left().padLeft(8f).padBottom(4f).row()
        pickerWindow.add(scrollHost).expand().fill().pad(0f, 8f, 4f, 8f).row()
        pickerWindow.add(
            TextButton(tr("Закрыть"), skin).apply {
                addListener(object : ClickListener() {
                    override fun clicked(e: InputEvent?, x: Float, y: Float) = closeItemPicker()
                })
            }
        ).pad(6f)
        // The grid is rebuilt on every key typed into the filter.
        pickerFilter.setTextFieldListener { textField, _ -> rebuildPickerGrid(textField.text) }
        // Fills the grid once at build time. openItemPicker also rebuilds it on every open.
        rebuildPickerGrid("")
    }

    // --- Сеть.

    private fun refreshOnlineCount() {
        // A placeholder is shown until the reply arrives.
        onlineHeadLabel.setText(tr("Онлайн: …"))
        // The reply message is parsed as the count. A missing, wrong-typed or non-numeric reply
        // shows -1, and replies that arrive after the panel has closed are ignored.
        gameState.connection.request(AdminPanelRequestBin(9, "", "", 0, 0)) { res ->
            gameState.contextCall { if (isVisible) onlineHeadLabel.setText(tr("Онлайн: ${(res as? AdminPanelResponseBin)?.message?.toIntOrNull() ?: -1}")) }
        }
    }

    private fun refreshExchangeCommission() {
        commissionHeadLabel.setText(tr("Комиссия обменов: …"))
        gameState.connection.request(AdminPanelRequestBin(18, "", "", 0, 0)) { res ->
            gameState.contextCall { if (isVisible) {
                // The reply is treated as an integer in hundredths. For example, 12345 is shown as
                // 123.45. A missing or non-numeric reply shows 0.00.
                val kop = (res as? AdminPanelResponseBin)?.message?.toIntOrNull() ?: 0
                commissionHeadLabel.setText(tr("Комиссия обменов: ") + "%.2f".format(kop.toDouble() / 100.0))
            } }
        }
    }

    /**
     * Every action goes through this method. The dialog never interprets the reply beyond its ok
     * flag and message.
     */
    internal fun sendOp(op: Int, text: String, code: String, value: Int, value2: Int) {
        gameState.connection.request(
            AdminPanelRequestBin(op, text, code, value, value2)
        ) { res ->
            gameState.contextCall {
                // A reply of the wrong type is dropped silently, with no message shown.
                val r = res as? AdminPanelResponseBin ?: return@contextCall
                // On success a blank or missing message becomes "Готово"; on failure the message
                // is prefixed with a translated "Ошибка: ". Non-empty server messages are passed
                // through tr.
                toast(if (r.ok) (r.message?.ifBlank { "Готово" }?.let(::tr) ?: "Готово") else tr("Ошибка: ") + (r.message?.let(::tr) ?: ""))
            }
        }
    }

    /**
     * Posts the message to the HUD through contextCall, so it can be called from network callbacks
     * as well as from UI handlers.
     */
    internal fun toast(text: String) {
        gameState.contextCall { hud.showMessage(text) }
    }

    /**
     * Placed after every property declaration, because Kotlin runs initializers in textual order
     * and both build methods use fields declared above.
     */
    init {
        buildMainContent()
        buildPicker()
    }

    companion object {
        private val HINT_COLOR = Color(0.55f, 0.58f, 0.55f, 0.92f)
        internal val OK_LABEL_COLOR = Color(0.75f, 0.95f, 0.75f, 1f)

        /**
         * Most inner widths in the dialog are CARD_W − 24, which leaves room for the 12-unit left
         * and right padding that card applies.
         */
        private const val CARD_W = 780f
        private const val FIELD_H = 46f
        private const val PICK_CELL = 52f   // сторона ячейки сетки выбора
        private const val PICK_ICON = 40f

    }
}
