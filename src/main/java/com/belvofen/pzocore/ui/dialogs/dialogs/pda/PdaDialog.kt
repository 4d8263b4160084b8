/*
 * Shows the PDA as one modal dialog. A fixed casing image and a column of nav buttons surround a
 * single content container whose actor is swapped per tab. show() calls switchTo(currentTab),
 * which builds a tab's page on first use through buildPage, caches it in tabActors, and then runs
 * onTabShown for the refresh that tab needs. While the dialog is on a stage, act() keeps only the
 * current tab up to date, using version counters and flags from GameState. Server requests are
 * throttled by in-flight booleans that Timer tasks and callbacks receive. The same class also
 * hosts the donate shop, nick change, battle pass, achievement and skill-info dialogs.
 */
package com.belvofen.pzocore.ui.dialogs.dialogs.pda

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.scenes.scene2d.Actor
import com.badlogic.gdx.scenes.scene2d.Stage
import com.badlogic.gdx.scenes.scene2d.Touchable
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox
import com.badlogic.gdx.scenes.scene2d.ui.Container
import com.badlogic.gdx.scenes.scene2d.ui.Dialog
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane
import com.badlogic.gdx.scenes.scene2d.ui.Skin
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.scenes.scene2d.ui.TextButton
import com.badlogic.gdx.scenes.scene2d.ui.TextField
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup
import com.badlogic.gdx.scenes.scene2d.utils.Drawable
import com.badlogic.gdx.utils.Align
import com.badlogic.gdx.utils.JsonReader
import com.badlogic.gdx.utils.JsonValue
import com.badlogic.gdx.utils.Scaling
import com.badlogic.gdx.utils.Timer
import com.belvofen.pzocore.game.GameState
import com.belvofen.pzocore.handlers.battlepass.BattlePassTasksSnapshot
import com.belvofen.pzocore.localization.LocaleJsonValue
import com.belvofen.pzocore.localization.tr
import com.belvofen.pzocore.mapobjects.units.Player
import com.belvofen.pzocore.quests.QuestProgressLines
import com.belvofen.pzocore.repos.ItemsRepo
import com.belvofen.pzocore.repos.SkillsRepo
import com.belvofen.pzocore.ui.ClosableDialog
import com.belvofen.pzocore.ui.dialogs.StalkerDialogLayout
import com.belvofen.pzocore.ui.dialogs.dialogs.ConfirmDialog
import com.belvofen.pzocore.ui.dialogs.donate.DonateCaseDialog
import com.belvofen.pzocore.ui.dialogs.donate.DonatePriceTag
import com.belvofen.pzocore.ui.dialogs.pda.AchievementsDialog
import com.belvofen.pzocore.ui.dialogs.pda.BattlePassDialog
import com.belvofen.pzocore.ui.dialogs.pda.BattlePassTasksDialog
import com.belvofen.pzocore.ui.hud.Hud
import com.belvofen.pzocore.utils.ClientSettings
import com.belvofen.pzocore.utils.DrawUtils
import com.belvofen.pzocore.utils.FactionUi
import com.belvofen.pzocore.utils.NicknameColors
import com.belvofen.pzocore.utils.PlayerLevel
import com.belvofen.pzocore.utils.SafeInternalTexture
import com.belvofen.pzocore.localization.UiStrings
import com.belvofen.pzoprotocol.auth.NickColorRequestBin
import com.belvofen.pzoprotocol.battlepass.BattlePassQuestsRequestBin
import com.belvofen.pzoprotocol.faction.FactionClanQuestStateRequestBin
import com.belvofen.pzoprotocol.faction.FactionListRequestBin
import com.belvofen.pzoprotocol.faction.FactionMyDetailsRequestBin
import com.belvofen.pzoresources.donate.DonateBundleCatalog
import com.belvofen.pzoresources.donate.DonateCaseLoot
import com.belvofen.pzoresources.donate.PremiumTokens
import com.belvofen.pzoresources.items.ArmorEffects
import com.belvofen.pzoresources.items.ArmorTypeCatalog
import com.belvofen.pzoresources.items.LimitedWeaponEffects
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.jvm.internal.Ref

/**
 * КПК: окно 1000x600 с корпусом коммуникатора, колонкой из десяти кнопок навигации слева и
 * страницей выбранной вкладки в области 800x584 справа. Страницы строятся при первом открытии
 * вкладки и хранятся в tabActors.
 */
class PdaDialog(
    val gameState: GameState,
    skin: Skin,
    val hud: Hud,
) : ClosableDialog("", skin) {

    /** Вкладки КПК; у каждой своя кнопка навигации. CLOSE вкладкой не является. */
    enum class Tab(val nav: PdaAssets.Nav, val enabled: Boolean = true) {
        /**
         * init pairs each PdaAssets.Nav with the first Tab whose nav matches it, searching in this
         * declaration order. A Nav that no Tab uses gets a button that hides the dialog instead.
         */
        CHARACTER(PdaAssets.Nav.CHARACTER),
        MAP(PdaAssets.Nav.MAP),
        GROUPS(PdaAssets.Nav.GROUPS),
        MAIL(PdaAssets.Nav.MAIL),
        QUESTS(PdaAssets.Nav.QUESTS),
        SKILLS(PdaAssets.Nav.SKILLS),
        HELP(PdaAssets.Nav.HELP),
        SETTINGS(PdaAssets.Nav.SETTINGS),
        DONATE(PdaAssets.Nav.DONATE),
    }

    /**
     * Which groups panel is shown. actGroups only polls sub-panels while this is MY_FACTION.
     */
    enum class GroupsSubView { LIST, ZONE, MY_FACTION, OTHER_FACTION }

    /**
     * Sub-panel of the own-faction view. FACTION_QUESTS triggers periodic clan quest polling and
     * FACTION_CHAT triggers chat redraws in actGroups.
     */
    enum class MyFactionSub { MEMBERS, FACTION_QUESTS, FACTION_CHAT }

    /**
     * Shared constants and static helpers. buildBundlePreview and refreshRublesPreview are called
     * from outside the dialog's own page builders.
     */
    companion object {
        /** Товары с общим ограниченным запасом: код → сколько штук всего. */
        val DONATE_LIMITED_BADGE_MAX: Map<String, Int> = mapOf(
            LimitedWeaponEffects.MOSINKA_VICTORY to 10,
            LimitedWeaponEffects.MK48 to 10,
        )

        /** Запас СВУ «Мумия»; GameState держит его остаток в пределах 0..10. */
        private const val SVU_MUMIA_MAX = 10

        /** Рублей за один аномалит при обмене. */
        private const val ANOMALITE_CASH_RUB_RATE = 10

        /** Цена смены ника в аномалитах (сервер проверяет баланс сам). */
        private const val NICK_CHANGE_PRICE = 500

        /**
         * Internal asset read by buildHelpPage. Its top-level "sections" value drives the whole
         * help tab.
         */
        private const val HELP_PAGES_PATH = "help/pda_help.json"

        /**
         * Seconds passed to Timer.schedule alongside the matching in-flight flag. The mail, groups
         * and quests values delay their reset tasks. The faction-quest value spaces out repeated
         * clan quest polls.
         */
        private const val MAIL_REFRESH_TIMEOUT_SEC = 8f
        private const val GROUPS_REFRESH_TIMEOUT_SEC = 3f
        private const val QUESTS_REFRESH_TIMEOUT_SEC = 3f
        private const val FACTION_QUEST_POLL_SEC = 5f

        /**
         * Page and card colours shared by every tab. CARD_BG also backs list rows, shop cards and
         * bundle cells.
         */
        private val PAGE_BG = Color(0.07f, 0.08f, 0.07f, 0.9f)
        private val CARD_BG = Color(0.13f, 0.14f, 0.12f, 0.95f)
        private val TITLE_COLOR = Color(0.86f, 0.93f, 0.78f, 1f)
        private val MUTED = Color(0.66f, 0.69f, 0.64f, 1f)

        /**
         * Состав комплекта для окна подтверждения: сетка предметов (по клику — описание
         * предмета) и строки с деньгами, аномалитами и премиумом.
         */
        fun buildBundlePreview(
            previewSkin: Skin,
            bundleIconBox: Float,
            bundleCellW: Float,
            pda: PdaDialog,
            bundleCellH: Float,
            bundleDef: DonateBundleCatalog.Bundle,
        ): Actor {
            // Builds a vertical table: a caption, a grid of item cells, optional money, anomalite
            // and premium lines, and the closing price question.
            val root = Table(previewSkin)
            root.top().left()
            root.add(Label(tr("В комплект входит:"), previewSkin).apply {
                color = StalkerDialogLayout.DIALOG_TEXT
            }).left().padBottom(6f).row()
            val grid = Table(previewSkin)
            grid.top().left()
            // Five cells per row. A row break follows each index where (i + 1) % 5 == 0, so items
            // 0–4 fill the first row and item 5 starts the second.
            val perRow = 5
            bundleDef.items.forEachIndexed { i, grant ->
                val cell = Table(previewSkin)
                cell.background = DrawUtils.generateDrawableColor(CARD_BG)
                // runCatching turns a lookup failure into null. A failed or null icon falls back
                // to the missing-texture image, so an unknown item type still gets a cell.
                val icon = runCatching { ItemsRepo.getImage(grant.typeItem) }.getOrNull()
                    ?: Image(SafeInternalTexture.missing())
                icon.setScaling(Scaling.fit)
                cell.add(icon).size(bundleIconBox, bundleIconBox).padTop(4f).row()
                cell.add(Label("x${grant.count}", previewSkin).apply {
                    setFontScale(0.8f)
                    color = MUTED
                })
                // A scene2d Table only passes touches to its children by default. Enabling it lets
                // the cell's own listener react to a click anywhere on the cell.
                cell.touchable = Touchable.enabled
                cell.addListener(BundlePreviewClickListener(pda, previewSkin, grant.typeItem))
                grid.add(cell).size(bundleCellW, bundleCellH).pad(3f)
                if ((i + 1) % perRow == 0) grid.row()
            }
            root.add(grid).left().row()
            // Money, anomalite and premium lines appear only for positive amounts, so a bundle
            // without them shows just the item grid and the price.
            if (bundleDef.moneyAmount > 0) {
                root.add(Label(tr("Деньги: ") + "${bundleDef.moneyAmount} р.", previewSkin).apply {
                    color = StalkerDialogLayout.DIALOG_TEXT
                }).left().padTop(4f).row()
            }
            if (bundleDef.anomaliteAmount > 0) {
                root.add(Label(tr("Аномалиты: ") + "${bundleDef.anomaliteAmount}", previewSkin).apply {
                    color = StalkerDialogLayout.DIALOG_TEXT
                }).left().padTop(2f).row()
            }
            if (bundleDef.premiumDurationMs > 0L) {
                // Whole days by integer division. 604,800,000 ms gives 7, and 36 hours gives 1,
                // because the remainder is dropped.
                val days = bundleDef.premiumDurationMs / (24L * 60 * 60 * 1000)
                root.add(Label(tr("Премиум, дней: ") + "$days", previewSkin).apply {
                    color = StalkerDialogLayout.DIALOG_TEXT
                }).left().padTop(2f).row()
            }
            root.add(Label(tr("Купить за ") + "${bundleDef.price}" + tr(" аномалитов?"), previewSkin).apply {
                color = StalkerDialogLayout.DIALOG_TEXT
            }).left().padTop(8f)
            return root
        }

        /** Перестраивает страницу группировок в теле body. */
        fun rebuild(dialog: PdaDialog, groupsZoneScrollPane: Ref.ObjectRef<ScrollPane?>, body: Table, skin: Skin) {
            // Delegates to the top-level rebuildGroupsPage function with the same body and
            // scroll-pane holder that buildGroupsPage created.
            rebuildGroupsPage(dialog, groupsZoneScrollPane, body, skin)
        }

        /** Перерисовать вкладку группировок, если её страница уже построена. */
        fun refreshGroupsTab(dialog: PdaDialog) {
            // The lambda is null until buildGroupsPage has run, so this does nothing before the
            // groups tab has been opened once.
            dialog.rebuildGroupsPage?.invoke()
        }

        /**
         * Updates the live rouble preview for the exchange field.
         */
        fun refreshRublesPreview(amountField: TextField, rublesPreview: Label) {
            // Empty or unparsable text counts as 0, which clears the preview. "25" gives "= 250
            // р.", multiplied in Long arithmetic.
            val amount = amountField.text.trim().toIntOrNull() ?: 0
            rublesPreview.setText(if (amount > 0) "= ${amount.toLong() * ANOMALITE_CASH_RUB_RATE} р." else "")
        }
    }

    /** Почта: переписка по собеседникам, вложения и ответ. */
    class ChatPage(val gameState: GameState, val hud: Hud, private val skin: Skin) {
        /**
         * Layout: a header row spanning two columns, then a 220-wide peer list on the left and the
         * selected thread with a reply row on the right.
         */
        val root = Table(skin)
        /**
         * Up to 2000 characters. Characters missing from the font are allowed.
         */
        val replyField = TextField("", skin).apply {
            messageText = tr("Ответ…")
            maxLength = 2000
            setOnlyFontChars(false)
        }
        /**
         * The peer whose thread is shown. rebuild resets it to the first peer when it is null or
         * no longer present in the mailbox.
         */
        var selectedPeer: String? = null
        /**
         * Bumped from outside to force a redraw. update compares it with drawnTick.
         */
        var uiTick = 0

        private val peersTable = Table(skin)
        private val threadTable = Table(skin)
        private val threadScroll = ScrollPane(threadTable, skin)
        private val peerTitle = Label("", skin)
        /**
         * Both start at -1, and uiTick starts at 0, so the first update always rebuilds.
         */
        private var drawnTick = -1
        private var drawnVersion = -1
        /**
         * Per-page formatter for message headers, for example "05.03 14:07" in the default locale.
         */
        private val timeFormat = SimpleDateFormat("dd.MM HH:mm", Locale.getDefault())

        init {
            root.top().left()
            val header = Table(skin)
            header.add(Label(tr("Почта"), skin).apply { color = TITLE_COLOR }).expandX().left()
            header.add(TextButton(tr("Новое сообщение"), skin).apply {
                // The header button passes this page to OpenMailComposeClickListener for composing
                // a new message.
                addListener(OpenMailComposeClickListener(this@ChatPage, skin))
            }).right()
            root.add(header).growX().colspan(2).padBottom(6f).row()

            peersTable.top().left()
            // Vertical scrolling only. Scroll bars stay visible. UnfocusOnScrollListener is
            // attached to the scroll pane.
            val peersScroll = ScrollPane(peersTable, skin).apply {
                setFadeScrollBars(false)
                setScrollingDisabled(true, false)
                addListener(UnfocusOnScrollListener())
            }
            threadTable.top().left()
            threadScroll.setFadeScrollBars(false)
            threadScroll.setScrollingDisabled(true, false)
            threadScroll.addListener(UnfocusOnScrollListener())

            val right = Table(skin)
            right.top().left()
            right.add(peerTitle).left().padBottom(4f).colspan(2).row()
            right.add(threadScroll).grow().colspan(2).row()
            // The reply field takes the remaining width of the right column, with the send button
            // beside it.
            right.add(replyField).growX().height(36f).padTop(6f)
            right.add(TextButton(tr("Отправить"), skin).apply {
                addListener(ChatReplyClickListener(this@ChatPage))
            }).padLeft(6f).padTop(6f)

            root.add(peersScroll).width(220f).growY().top().padRight(8f)
            root.add(right).grow()
        }

        /**
         * Sends the reply text to the selected peer through the hero.
         */
        fun sendReply() {
            // Nothing is sent without a selected peer, with blank text, or without a hero. The
            // reply handler gets the page, hero and peer so it can act on the result.
            val peer = selectedPeer ?: return
            val text = replyField.text.trim()
            if (text.isEmpty()) return
            val hero = gameState.hero ?: return
            hero.sendPrivateMessage(peer, text, MailboxReplyHandler(this, hero, peer))
        }

        /** Перерисовка только после выбора собеседника, ответа или нового снимка почты. */
        fun update() {
            val version = gameState.mailboxSnapshotVersion
            // Skips work when neither the tick nor the mailbox snapshot version has moved.
            // ChatPage.update runs every frame from act, so this check keeps redraws to real
            // changes.
            if (drawnTick == uiTick && drawnVersion == version) return
            drawnTick = uiTick
            drawnVersion = version
            rebuild()
        }

        private fun rebuild() {
            // Groups messages by the trimmed from field. For outgoing messages it holds the
            // recipient, so both directions of a conversation land under one peer.
            val entries = gameState.mailboxEntries
            val lastByPeer = HashMap<String, Long>()
            val unreadByPeer = HashMap<String, Int>()
            for (m in entries) {
                val peer = m.from.trim()
                // Keeps the newest createdMs seen for the peer. Peers with no stored value start
                // from 0.
                lastByPeer[peer] = maxOf(lastByPeer[peer] ?: 0L, m.createdMs)
                // Only incoming unread messages count towards the badge.
                if (!m.outgoing && !m.read) unreadByPeer[peer] = (unreadByPeer[peer] ?: 0) + 1
            }
            // Peers are ordered by PeerValueDescendingComparator over their latest timestamps.
            val peers = lastByPeer.entries.sortedWith(PeerValueDescendingComparator()).map { it.key }
            // With an empty mailbox this leaves selectedPeer null, and the thread area stays
            // empty.
            if (selectedPeer == null || selectedPeer !in peers) selectedPeer = peers.firstOrNull()

            peersTable.clearChildren()
            if (peers.isEmpty()) {
                peersTable.add(Label(tr("Писем нет"), skin).apply { color = MUTED }).left()
            }
            for (peer in peers) {
                val unread = unreadByPeer[peer] ?: 0
                val row = Table(skin)
                // The selected peer's row gets a greener background than the others.
                row.background = DrawUtils.generateDrawableColor(
                    if (peer == selectedPeer) Color(0.22f, 0.27f, 0.18f, 0.95f) else CARD_BG,
                )
                row.add(Label(peer, skin).apply {
                    setEllipsis(true)
                    color = if (unread > 0) Color(0.95f, 0.9f, 0.6f, 1f) else Color.WHITE
                }).width(if (unread > 0) 160f else 200f).left().pad(6f)
                if (unread > 0) row.add(Label("($unread)", skin).apply { color = Color(0.95f, 0.9f, 0.6f, 1f) }).right().padRight(6f)
                row.touchable = Touchable.enabled
                // Clicking a row hands the peer to ChatPeerSelectListener, which is how the
                // selection changes.
                row.addListener(ChatPeerSelectListener(this, peer))
                peersTable.add(row).width(212f).left().padBottom(3f).row()
            }

            threadTable.clearChildren()
            val peer = selectedPeer
            peerTitle.setText(if (peer != null) tr("Переписка: ") + peer else "")
            // The thread table has already been cleared above, so returning here leaves an empty
            // thread.
            if (peer == null) return
            val hero = gameState.hero
            // The thread holds every message filed under the peer, in both directions, ordered by
            // MailboxCreatedComparator.
            val thread = entries.filter { it.from.trim() == peer }.sortedWith(MailboxCreatedComparator())
            for (m in thread) {
                val card = Table(skin)
                card.top().left()
                card.background = DrawUtils.generateDrawableColor(
                    if (m.outgoing) Color(0.12f, 0.16f, 0.2f, 0.95f) else CARD_BG,
                )
                // Outgoing headers read "Вы → peer", incoming ones just the peer name, followed by
                // the formatted time.
                val head = (if (m.outgoing) tr("Вы → ") + m.from.trim() else m.from.trim()) +
                    "  " + timeFormat.format(Date(m.createdMs))
                card.add(Label(head, skin).apply {
                    setFontScale(0.8f)
                    color = MUTED
                }).left().expandX()
                // The mark-read button only appears on incoming unread messages. Every message
                // gets a delete button.
                if (!m.outgoing && !m.read) {
                    card.add(TextButton(tr("Прочитано"), skin).apply {
                        label.setFontScale(0.8f)
                        addListener(MarkMailReadClickListener(hero, m))
                    }).right().padLeft(4f)
                }
                card.add(TextButton(tr("Удалить"), skin).apply {
                    label.setFontScale(0.8f)
                    addListener(DeleteMailClickListener(hero, m))
                }).right().padLeft(4f)
                card.row()
                card.add(Label(m.body, skin).apply { setWrap(true) }).width(500f).left().colspan(3).padTop(2f).row()
                // An attachment needs positive money, or a non-blank item type with a positive
                // count. Either part alone is enough.
                val hasAttachment = m.money > 0 || (m.itemType.isNotBlank() && m.itemCount > 0)
                if (hasAttachment) {
                    val att = Table(skin)
                    val parts = ArrayList<String>()
                    if (m.money > 0) parts.add("${m.money} р.")
                    if (m.itemType.isNotBlank() && m.itemCount > 0) {
                        // Falls back to the raw item code when the repo lookup throws or finds
                        // nothing.
                        val name = runCatching { ItemsRepo.getByCodeOrNull(m.itemType)?.name }.getOrNull() ?: m.itemType
                        parts.add("$name x${m.itemCount}")
                    }
                    att.add(Label(tr("Вложение: ") + parts.joinToString(", "), skin).apply {
                        setFontScale(0.85f)
                        color = Color(0.85f, 0.8f, 0.55f, 1f)
                    }).left().expandX()
                    // A claimed attachment shows "Получено". An unclaimed one gets a claim button
                    // only when it is incoming and a hero exists, so outgoing attachments show
                    // neither.
                    if (m.claimed) {
                        att.add(Label(tr("Получено"), skin).apply { setFontScale(0.85f); color = MUTED }).right()
                    } else if (!m.outgoing && hero != null) {
                        att.add(TextButton(tr("Забрать"), skin).apply {
                            addListener(ClaimMailClickListener(hero, m))
                        }).right()
                    }
                    card.add(att).growX().colspan(3).padTop(4f).row()
                }
                threadTable.add(card).width(530f).left().pad(2f, 0f, 4f, 0f).row()
            }
            // The table is packed and the pane laid out before scrolling, so the new content
            // height is known. Then the view jumps to the bottom, where the newest message is.
            threadTable.pack()
            threadScroll.layout()
            threadScroll.scrollPercentY = 1f
        }
    }

    /** Задания героя: список слева, описание и прогресс выбранного справа. */
    class QuestsPage(val gameState: GameState, val hud: Hud, private val skin: Skin) {
        /**
         * Layout: a title row, then a 250-wide quest list on the left and a scrollable detail pane
         * on the right.
         */
        val root = Table(skin)
        /**
         * The quest shown in the detail pane. update reselects the first quest when this one is
         * gone.
         */
        var selectedQuestId: Int? = null
        /**
         * Incremented whenever update changes the selection automatically.
         */
        var selectionVersion = 0

        private val listTable = Table(skin)
        private val detailTable = Table(skin)
        private val detailScroll = ScrollPane(detailTable, skin)
        /**
         * Parsed quest JSON keyed by quest id.
         */
        private val questJson = HashMap<Int, JsonValue?>()

        init {
            root.top().left()
            root.add(Label(tr("Задания"), skin).apply { color = TITLE_COLOR }).left().colspan(2).padBottom(6f).row()
            listTable.top().left()
            detailTable.top().left()
            val listScroll = ScrollPane(listTable, skin).apply {
                setFadeScrollBars(false)
                setScrollingDisabled(true, false)
            }
            detailScroll.setFadeScrollBars(false)
            detailScroll.setScrollingDisabled(true, false)
            root.add(listScroll).width(250f).growY().top().padRight(10f)
            root.add(detailScroll).grow().top()
        }

        /**
         * getOrPut stores the parsed file per id. A null result, for a missing file or a parse
         * error, is looked up again on the next call, because getOrPut treats a null value as
         * absent.
         */
        private fun json(id: Int): JsonValue? = questJson.getOrPut(id) {
            try {
                // Reads quests/quest<id>.json from internal assets. Any exception during the read
                // or parse yields null.
                val file = Gdx.files.internal("quests/quest$id.json")
                if (file.exists()) JsonReader().parse(file) else null
            } catch (_: Exception) {
                null
            }
        }

        /**
         * Title shown in the list and at the top of the detail pane.
         */
        private fun title(id: Int): String {
            val hero = gameState.hero
            // Quest 500 takes its title from QuestProgressLines while a hero exists, with a fixed
            // Russian fallback when that title is blank.
            if (id == 500 && hero != null) return QuestProgressLines.barBountyTitle(hero).ifBlank { "Помощь бару" }
            // Without a quest file the title comes from UiStrings.questFallbackTitle.
            val root = json(id) ?: return UiStrings.questFallbackTitle(id)
            return LocaleJsonValue.questTitle(root, id)
        }

        /**
         * Description for the detail pane. It is empty for quests without a file.
         */
        private fun description(id: Int): String {
            val hero = gameState.hero
            if (id == 500 && hero != null) return QuestProgressLines.barBountyDescription(hero)
            val root = json(id) ?: return ""
            return LocaleJsonValue.questDescription(root)
        }

        /** Перестраивает список; если выбранного задания больше нет, выбирает первое. */
        fun update() {
            val hero = gameState.hero
            // Sorted ascending, so the list order is stable. With no hero the list is empty and
            // the selection becomes null.
            val ids = hero?.quests?.sorted() ?: emptyList()
            if (selectedQuestId == null || selectedQuestId !in ids) {
                selectedQuestId = ids.firstOrNull()
                selectionVersion++
            }
            listTable.clearChildren()
            if (ids.isEmpty()) {
                listTable.add(Label(tr("Активных заданий нет"), skin).apply { color = MUTED }).left()
            }
            for (id in ids) {
                val row = Table(skin)
                row.background = DrawUtils.generateDrawableColor(
                    if (id == selectedQuestId) Color(0.22f, 0.27f, 0.18f, 0.95f) else CARD_BG,
                )
                // The quest tracked on the HUD is marked with a "» " prefix.
                val tracked = gameState.hudTrackedQuestId == id
                row.add(Label((if (tracked) "» " else "") + title(id), skin).apply {
                    setWrap(true)
                    setFontScale(0.9f)
                }).width(226f).left().pad(6f)
                row.touchable = Touchable.enabled
                // Clicking a row hands the id to QuestPickClickListener.
                row.addListener(QuestPickClickListener(this, id))
                listTable.add(row).width(242f).left().padBottom(3f).row()
            }
            // The detail pane is redrawn on every list update, so it always matches the current
            // selection.
            refreshDetail()
        }

        /**
         * Rebuilds the detail pane for selectedQuestId.
         */
        fun refreshDetail() {
            detailTable.clearChildren()
            // Without a hero or a selection, the pane stays cleared.
            val hero = gameState.hero ?: return
            val id = selectedQuestId ?: return
            detailTable.add(Label(title(id), skin).apply {
                setWrap(true)
                color = TITLE_COLOR
            }).width(480f).left().padBottom(6f).row()
            val desc = description(id)
            if (desc.isNotBlank()) {
                detailTable.add(Label(desc, skin).apply {
                    setWrap(true)
                    setFontScale(0.9f)
                }).width(480f).left().padBottom(8f).row()
            }
            // Each progress line is a text paired with a done flag. Done lines get a check mark
            // and green colour, open ones a bullet.
            val lines = QuestProgressLines.buildQuestProgressLines(id, hero)
            if (lines.isNotEmpty()) {
                detailTable.add(Label(tr("Цели:"), skin).apply { color = MUTED }).left().row()
                for ((text, done) in lines) {
                    detailTable.add(Label((if (done) "✓ " else "• ") + text, skin).apply {
                        setWrap(true)
                        setFontScale(0.88f)
                        color = if (done) Color(0.55f, 0.85f, 0.5f, 1f) else Color.WHITE
                    }).width(480f).left().row()
                }
            }
            val buttons = Table(skin)
            val tracked = gameState.hudTrackedQuestId == id
            // The button label flips between track and untrack, depending on whether this quest is
            // the one tracked on the HUD.
            buttons.add(TextButton(if (tracked) tr("Не отслеживать") else tr("Отслеживать"), skin).apply {
                addListener(TrackQuestClickListener(this@QuestsPage, id))
            }).padRight(8f)
            // The reset button is disabled unless the hero still holds the quest, and the same
            // flag goes to its listener.
            val canAbandon = hero.quests.contains(id)
            buttons.add(TextButton(tr("Сбросить"), skin).apply {
                isDisabled = !canAbandon
                addListener(AbandonQuestClickListener(canAbandon, this@QuestsPage, id))
            })
            detailTable.add(buttons).left().padTop(12f).row()
            // A newly drawn detail pane always starts scrolled to the top.
            detailScroll.scrollPercentY = 0f
        }
    }

    /** Сводка о времени в игре, убийствах и достижениях на странице персонажа. */
    class OnlinePage(private val gameState: GameState, skin: Skin, val onOpenAchievements: () -> Unit) {
        /**
         * A card with play time, kill counts and achievement count, plus a button that runs
         * onOpenAchievements through its listener.
         */
        val root = Table(skin)
        private val playTimeLabel = Label("", skin)
        /**
         * Wrapping is on because the kill breakdown can exceed the 330-wide cell.
         */
        private val killsLabel = Label("", skin).apply { setWrap(true) }
        private val achievementsLabel = Label("", skin)

        init {
            root.top().left()
            root.background = DrawUtils.generateDrawableColor(CARD_BG)
            root.pad(8f)
            root.add(Label(tr("В Зоне"), skin).apply { color = TITLE_COLOR }).left().row()
            root.add(playTimeLabel).left().row()
            root.add(killsLabel).width(330f).left().padTop(2f).row()
            root.add(achievementsLabel).left().padTop(4f).row()
            root.add(TextButton(tr("Достижения"), skin).apply {
                addListener(OpenAchievementsClickListener(this@OnlinePage))
            }).left().padTop(6f)
        }

        /**
         * Refreshes all three labels from the hero. Without a hero the labels keep their previous
         * text.
         */
        fun update() {
            val hero = gameState.hero ?: return
            val sec = hero.playTimeSec.coerceAtLeast(0)
            // Negative play time is clamped to 0 first. 3725 s gives "1 ч 2 мин".
            playTimeLabel.setText(tr("Время в игре: ") + "${sec / 3600} ч ${(sec % 3600) / 60} мин")
            killsLabel.setText(
                tr("Убито: ") + "${hero.totalKills}" + tr(" (игроков: ") + "${hero.killsPlayer}" + tr(", зомби: ") +
                    "${hero.killsZombie}" + tr(", кабанов: ") + "${hero.killsKaban}" + tr(", собак: ") + "${hero.killsDog}" +
                    tr(", бандитов: ") + "${hero.killsBandit})",
            )
            // The count comes from AchievementsDialog.completedCount for the current hero.
            achievementsLabel.setText(tr("Достижений получено: ") + "${AchievementsDialog.completedCount(hero)}")
        }
    }

    /** Чат своей группировки на странице «Моя группировка». */
    class FactionChatUi(private val gameState: GameState, private val skin: Skin) {
        /**
         * Layout: a scrolling message log spanning two columns, then an input field with a send
         * button.
         */
        val root = Table(skin)
        /**
         * Messages are limited to 200 characters. Characters missing from the font are allowed.
         */
        val inputField = TextField("", skin).apply {
            messageText = tr("Сообщение группировке…")
            maxLength = 200
            setOnlyFontChars(false)
        }
        /**
         * Null while the chat is not attached to a stage. isFactionChatInputFocused relies on
         * this.
         */
        val stage: Stage? get() = root.stage

        private val logTable = Table(skin)
        private val logScroll = ScrollPane(logTable, skin)
        /**
         * Both start at -1, so the first update always draws the log, even an empty one.
         */
        private var drawnCount = -1
        private var drawnLastMs = -1L
        private val timeFormat = SimpleDateFormat("HH:mm", Locale.getDefault())

        init {
            root.top().left()
            logTable.top().left()
            logScroll.setFadeScrollBars(false)
            logScroll.setScrollingDisabled(true, false)
            logScroll.addListener(UnfocusOnScrollListener())
            // FocusInputFieldListener receives this chat so it can react to the input field's
            // focus.
            inputField.addListener(FocusInputFieldListener(this))
            root.add(logScroll).grow().colspan(2).row()
            root.add(inputField).growX().height(36f).padTop(6f)
            root.add(TextButton(tr("Отправить"), skin).apply {
                addListener(SendMessageClickListener(this@FactionChatUi))
            }).padLeft(6f).padTop(6f)
        }

        /**
         * Sends non-blank text as a faction chat message. Without a hero nothing is sent and the
         * field keeps its text.
         */
        fun sendMessage() {
            val text = inputField.text.trim()
            if (text.isEmpty()) return
            val hero = gameState.hero ?: return
            hero.sendFactionChatMessage(text)
            // The field is cleared as soon as the message is handed to the hero, without waiting
            // for a server reply.
            inputField.text = ""
        }

        /** Лента перерисовывается, только когда в ней появились новые строки. */
        fun update() {
            // The redraw key is the line count plus the last line's send time. For example, 12
            // lines ending at time T redraw once, then not again until a line is added or the last
            // timestamp changes.
            val lines = gameState.factionChatSnapshot()
            val lastMs = lines.lastOrNull()?.sentAtMs ?: 0L
            if (lines.size == drawnCount && lastMs == drawnLastMs) return
            drawnCount = lines.size
            drawnLastMs = lastMs
            logTable.clearChildren()
            if (lines.isEmpty()) {
                logTable.add(Label(tr("Сообщений пока нет"), skin).apply { color = MUTED }).left()
            }
            for (line in lines) {
                // Each line reads "[HH:mm] sender: text" and wraps within 700 pixels.
                logTable.add(Label("[${timeFormat.format(Date(line.sentAtMs))}] ${line.senderName}: ${line.text}", skin).apply {
                    setWrap(true)
                    setFontScale(0.88f)
                }).width(700f).left().row()
            }
            // The log is packed and laid out before scrolling to the bottom, so the newest line is
            // visible.
            logTable.pack()
            logScroll.layout()
            logScroll.scrollPercentY = 1f
        }
    }

    /**
     * Created with the dialog and reused by the map page. onTabShown and act call
     * updateFromGameState on it.
     */
    val mapWidget = PdaMapWidget(gameState, skin)
    /**
     * Pages built so far, keyed by tab. A page is built once and then reused each time its tab is
     * shown.
     */
    val tabActors: MutableMap<Tab, Actor> = HashMap()
    /**
     * Remembered across hide and show, so reopening the PDA returns to the last tab.
     */
    var currentTab: Tab = Tab.CHARACTER
        private set

    /**
     * In-flight flags for throttling requests. Each is set before a request goes out, and the
     * matching callback, reset task or setter receives the dialog to change it.
     */
    var donatePurchaseInFlight = false
    var mailRefreshInFlight = false
    var groupsRefreshInFlight = false
    var questsRefreshInFlight = false
    var factionQuestPollInFlight = false
    /**
     * The open case dialog, if any. The deliver methods route case results to it.
     */
    var donateCaseDialog: DonateCaseDialog? = null

    /**
     * Navigation state of the groups tab, kept across rebuilds of that page.
     */
    var groupsSubView = GroupsSubView.LIST
    var groupsSelectedFactionId = 0
    var myFactionSub = MyFactionSub.MEMBERS
    /**
     * Set by buildGroupsPage. refreshGroupsTab invokes it to redraw the groups body.
     */
    var rebuildGroupsPage: (() -> Unit)? = null
    /**
     * Set by buildSkillsPage to a SkillsPageRefreshAction over that page's widgets.
     */
    var onSkillsPageRefresh: (() -> Unit)? = null

    /**
     * Created on first use and then kept. The same input field survives groups-page rebuilds, so
     * actGroups can give focus back to it.
     */
    internal val factionChatUi: FactionChatUi by lazy { FactionChatUi(gameState, skin) }

    private val root = WidgetGroup()
    private val contentHost = Container<Actor>()
    /**
     * Insertion order follows PdaAssets.Nav.values(). switchTo checks exactly the button whose nav
     * matches the tab.
     */
    private val navButtons = LinkedHashMap<PdaAssets.Nav, ImageButton>()

    /**
     * Page objects and refresh closures set by the page builders. Each stays null until its tab
     * has been built.
     */
    private var chatPage: ChatPage? = null
    private var questsPage: QuestsPage? = null
    private var onlinePage: OnlinePage? = null
    private var characterRefresh: (() -> Unit)? = null
    private var skillsRebuild: (() -> Unit)? = null
    private var donateBalanceLabel: Label? = null
    private var achievementsDialog: AchievementsDialog? = null
    private var battlePassDialog: BattlePassDialog? = null
    private var battlePassTasksDialog: BattlePassTasksDialog? = null
    /**
     * Starts at -1, so the first act counts as a hero-data change.
     */
    private var lastHeroDataVersion = -1
    /**
     * The map id the map widget last drew. act redraws the map only when GameState reports a
     * different one.
     */
    private var lastMapId: String? = null

    init {
        // Strips the stock dialog look: no padding, no background, and a hidden, empty button row.
        // The PDA draws its own casing and controls.
        isModal = true
        isMovable = false
        pad(0f)
        // The cast picks the Drawable overload of setBackground for a null argument.
        setBackground(null as Drawable?)
        buttonTable.clearChildren()
        buttonTable.isVisible = false
        contentTable.clear()
        contentTable.pad(0f)

        // Everything is placed by absolute bounds inside this fixed-size group: the casing first,
        // then the content host, then the nav buttons on top.
        root.setSize(PdaLayout.DIALOG_W, PdaLayout.DIALOG_H)
        val frame = Image(PdaNavButtons.texture(PdaAssets.FRAME)).apply {
            setBounds(0f, 0f, PdaLayout.DIALOG_W, PdaLayout.DIALOG_H)
            touchable = Touchable.enabled
            // A touch on the casing drops keyboard focus from any text field on the page.
            addListener(ClearFocusOnTouchListener())
        }
        root.addActor(frame)
        // fill() stretches whichever page becomes the host's actor to the whole content rectangle.
        contentHost.fill()
        contentHost.setBounds(PdaLayout.CONTENT_X, PdaLayout.CONTENT_Y, PdaLayout.CONTENT_W, PdaLayout.CONTENT_H)
        root.addActor(contentHost)
        // Index i picks each button's top from NAV_Y_TOPS, so that array needs an entry for every
        // Nav value.
        PdaAssets.Nav.values().forEachIndexed { i, nav ->
            val tab = Tab.values().firstOrNull { it.nav == nav }
            // Navs tied to a tab switch to it. Any other nav, such as close, hides the dialog.
            val action: () -> Unit = if (tab != null) SwitchTabAction(this, tab) else HideDialogAction(this)
            val btn = PdaNavButtons.create(nav, NavButtonAction(tab, action))
            btn.setBounds(PdaLayout.NAV_X, PdaLayout.navYScene(PdaLayout.NAV_Y_TOPS[i]), PdaLayout.NAV_W, PdaLayout.NAV_H)
            root.addActor(btn)
            navButtons[nav] = btn
        }
        // The whole absolute-layout group becomes the dialog's only content cell.
        contentTable.add(root).size(PdaLayout.DIALOG_W, PdaLayout.DIALOG_H)
    }

    /**
     * The dialog does not use ClosableDialog's built-in frame, because the casing image takes its
     * place.
     */
    override fun usesBuiltInFrame(): Boolean = false

    /**
     * Adaptive content font scaling is turned off, so every page keeps the font scales set here.
     */
    override fun shouldApplyAdaptiveContentFontScale(): Boolean = false

    /** Корпус КПК рисует свой заголовок, поэтому полоса заголовка окна скрыта. */
    override fun rebuildTitleBar() {
        // Both the label and its table are hidden, so no title strip takes up space above the
        // casing.
        titleLabel.setText("")
        titleLabel.isVisible = false
        titleTable.clear()
        titleTable.isVisible = false
    }

    /**
     * After the base show, the dialog is resized and centred. A 1000x600 dialog on a 1280x720
     * stage lands at (140, 60).
     */
    override fun show(stage: Stage?): Dialog {
        val d = super.show(stage)
        if (stage != null) {
            setSize(PdaLayout.DIALOG_W, PdaLayout.DIALOG_H)
            setPosition((stage.width - width) / 2f, (stage.height - height) / 2f)
        }
        // The page is switched in after the dialog is on the stage, so onTabShown runs with a
        // stage present.
        switchTo(currentTab)
        return d
    }

    /**
     * Makes a tab current. Its page is built on first use, placed in the content host, and then
     * refreshed through onTabShown.
     */
    fun switchTo(tab: Tab) {
        currentTab = tab
        // Only the matching nav button is checked. Every other button is unchecked.
        for ((nav, btn) in navButtons) btn.isChecked = nav == tab.nav
        val page = tabActors.getOrPut(tab) { buildPage(tab, skin) }
        contentHost.actor = page
        onTabShown(tab)
    }

    /**
     * If the PDA is hidden, currentTab is set before show, and show then switches to it. If it is
     * already open, it switches in place.
     */
    fun showMailTab(stage: Stage) {
        if (this.stage == null) {
            currentTab = Tab.MAIL
            show(stage)
        } else {
            switchTo(Tab.MAIL)
        }
    }

    /**
     * Same flow as showMailTab, for the shop tab.
     */
    fun showDonateTab(stage: Stage) {
        if (this.stage == null) {
            currentTab = Tab.DONATE
            show(stage)
        } else {
            switchTo(Tab.DONATE)
        }
    }

    /**
     * Runs each time a tab is shown. It asks the server for fresh data where a tab has a request,
     * and redraws from what GameState already holds.
     */
    private fun onTabShown(tab: Tab) {
        when (tab) {
            Tab.CHARACTER -> characterRefresh?.invoke()
            Tab.MAP -> {
                lastMapId = gameState.currentMapId
                mapWidget.updateFromGameState()
            }
            Tab.GROUPS -> {
                // The groups tab sends its request and redraws right away from cached data.
                // actGroups redraws again when GameState flags new data.
                requestGroupsRefresh()
                refreshGroupsTab(this)
            }
            Tab.MAIL -> {
                requestMailRefresh()
                chatPage?.update()
            }
            Tab.QUESTS -> {
                requestQuestsRefresh()
                questsPage?.update()
            }
            Tab.SKILLS -> skillsRebuild?.invoke()
            Tab.DONATE -> refreshDonateBalance()
            else -> Unit
        }
    }

    /**
     * Asks the hero to fetch the mailbox, unless a fetch is already in flight.
     */
    private fun requestMailRefresh() {
        if (mailRefreshInFlight) return
        // Without a hero nothing is sent and the flag stays clear.
        val hero = gameState.hero ?: return
        mailRefreshInFlight = true
        // MailRefreshDoneCallback, and the MailRefreshResetTask scheduled MAIL_REFRESH_TIMEOUT_SEC
        // later, both receive this dialog.
        hero.requestMailbox(MailRefreshDoneCallback(this))
        Timer.schedule(MailRefreshResetTask(this), MAIL_REFRESH_TIMEOUT_SEC)
    }

    /**
     * Requests the faction list, plus the hero's faction details when the hero is in one. Both are
     * fire-and-forget sends.
     */
    private fun requestGroupsRefresh() {
        if (groupsRefreshInFlight) return
        groupsRefreshInFlight = true
        gameState.connection.send(FactionListRequestBin())
        // A missing hero counts as faction 0, so only the list is requested.
        if ((gameState.hero?.factionId ?: 0) > 0) gameState.connection.send(FactionMyDetailsRequestBin())
        Timer.schedule(GroupsRefreshResetTask(this), GROUPS_REFRESH_TIMEOUT_SEC)
    }

    /**
     * Asks GameState for fresh hero data. act then redraws the quest list when
     * heroDataApplyVersion moves.
     */
    private fun requestQuestsRefresh() {
        if (questsRefreshInFlight) return
        questsRefreshInFlight = true
        gameState.requestHeroDataRefresh()
        // The task scheduled with this timeout is SwitchToTask, constructed with this dialog.
        Timer.schedule(SwitchToTask(this), QUESTS_REFRESH_TIMEOUT_SEC)
    }

    /**
     * Keeps the current tab up to date each frame, and only while the dialog is on a stage.
     */
    override fun act(delta: Float) {
        super.act(delta)
        if (stage == null) return
        val heroVersion = gameState.heroDataApplyVersion
        // The version is recorded every frame whatever the tab, so a change seen while another tab
        // is open is not replayed later. switchTo covers this through onTabShown.
        val heroChanged = heroVersion != lastHeroDataVersion
        lastHeroDataVersion = heroVersion
        when (currentTab) {
            Tab.CHARACTER -> if (heroChanged) characterRefresh?.invoke()
            // The map redraws only when the map id changes, not on every hero update.
            Tab.MAP -> if (gameState.currentMapId != lastMapId) {
                lastMapId = gameState.currentMapId
                mapWidget.updateFromGameState()
            }
            Tab.GROUPS -> actGroups()
            // ChatPage.update runs every frame and returns early when nothing changed.
            Tab.MAIL -> chatPage?.update()
            Tab.QUESTS -> if (heroChanged) questsPage?.update()
            else -> Unit
        }
    }

    /**
     * Redraws the groups page when GameState flags new data, and drives the own-faction sub-panel.
     */
    private fun actGroups() {
        // All three flags are cleared before the single redraw, so one rebuild covers any
        // combination of list, clan quest and fort zone updates.
        if (gameState.factionListPdaNeedsRefresh || gameState.factionClanQuestPdaNeedsRefresh || gameState.fortZonePdaNeedsRefresh) {
            gameState.factionListPdaNeedsRefresh = false
            gameState.factionClanQuestPdaNeedsRefresh = false
            gameState.fortZonePdaNeedsRefresh = false
            // The rebuild takes the chat off the stage, which drops its input's focus: a line being typed keeps it.
            val typing = isFactionChatInputFocused()
            refreshGroupsTab(this)
            if (typing) stage?.keyboardFocus = factionChatUi.inputField
        }
        // Only the own-faction view has sub-panels that poll or update.
        if (groupsSubView != GroupsSubView.MY_FACTION) return
        when (myFactionSub) {
            MyFactionSub.FACTION_QUESTS -> if (!factionQuestPollInFlight) {
                // The clan quest state is polled while its panel is open; the reset task allows
                // the next poll.
                factionQuestPollInFlight = true
                gameState.connection.send(FactionClanQuestStateRequestBin())
                Timer.schedule(FactionQuestPollResetTask(this), FACTION_QUEST_POLL_SEC)
            }
            // Chat lines are pulled from GameState each frame while the chat panel is open.
            // FactionChatUi.update redraws only on change.
            MyFactionSub.FACTION_CHAT -> factionChatUi.update()
            else -> Unit
        }
    }

    /**
     * True only while the groups tab is current, the dialog is on a stage, and the faction chat's
     * input holds keyboard focus by identity.
     */
    fun isFactionChatInputFocused(): Boolean {
        if (currentTab != Tab.GROUPS || stage == null) return false
        val st = factionChatUi.stage ?: return false
        return st.keyboardFocus === factionChatUi.inputField
    }

    // ===================== PAGES =====================

    private fun buildPage(tab: Tab, skin: Skin): Actor = when (tab) {
        // Each branch builds a fresh actor, and switchTo stores it in tabActors.
        Tab.CHARACTER -> buildCharacterPage(skin)
        Tab.MAP -> buildMapPage(skin)
        Tab.GROUPS -> buildGroupsPage(skin)
        // The mail page's ChatPage is kept in chatPage, so onTabShown and act can reach it. The
        // first draw comes from onTabShown right after this build.
        Tab.MAIL -> pageTable(skin).apply {
            val page = ChatPage(gameState, hud, skin)
            chatPage = page
            add(page.root).grow()
        }
        // The quests page is filled once here. onTabShown then updates it again after requesting
        // fresh hero data.
        Tab.QUESTS -> pageTable(skin).apply {
            val page = QuestsPage(gameState, hud, skin)
            questsPage = page
            add(page.root).grow()
            page.update()
        }
        Tab.SKILLS -> buildSkillsPage(skin)
        Tab.HELP -> buildHelpPage(skin)
        Tab.SETTINGS -> buildSettingsPage(skin)
        Tab.DONATE -> buildDonatePage(skin)
    }

    /**
     * Common page shell: a dark background, 12 px padding, and content anchored top-left.
     */
    private fun pageTable(skin: Skin): Table = Table(skin).apply {
        background = DrawUtils.generateDrawableColor(PAGE_BG)
        pad(12f)
        top().left()
    }

    private fun pageTitle(skin: Skin, text: String): Label = Label(text, skin).apply {
        color = TITLE_COLOR
        setFontScale(1.05f)
    }

    /**
     * Builds the character page: a stats card with nick change and battle pass controls on the
     * left, and the OnlinePage on the right. All labels start empty and are filled by
     * characterRefresh.
     */
    private fun buildCharacterPage(skin: Skin): Actor {
        val page = pageTable(skin)
        page.add(pageTitle(skin, tr("Персонаж"))).left().colspan(2).padBottom(8f).row()

        val nameLabel = Label("", skin).apply { setFontScale(1.15f) }
        val levelLabel = Label("", skin)
        val moneyLabel = Label("", skin)
        val donatLabel = Label("", skin)
        val premiumLabel = Label("", skin)
        val factionLabel = Label("", skin)
        val branchesLabel = Label("", skin).apply { setWrap(true) }
        val passLabel = Label("", skin)

        val left = Table(skin)
        left.top().left()
        left.background = DrawUtils.generateDrawableColor(CARD_BG)
        left.pad(10f)
        left.defaults().left().padBottom(3f)
        val nameRow = Table(skin)
        nameRow.add(nameLabel).left().expandX()
        nameRow.add(TextButton(tr("Сменить ник"), skin).apply {
            addListener(NickChangeClickListener(this@PdaDialog, skin))
        }).right().padLeft(8f)
        left.add(nameRow).growX().row()
        left.add(levelLabel).row()
        left.add(factionLabel).row()
        left.add(moneyLabel).row()
        left.add(donatLabel).row()
        left.add(premiumLabel).row()
        left.add(branchesLabel).width(380f).padTop(6f).row()

        val passRow = Table(skin)
        // The pass icon drawable is provided by BattlePassIconDrawableProvider.
        passRow.add(Image(BattlePassIconDrawableProvider()).apply { setScaling(Scaling.fit) }).size(40f, 40f).padRight(8f)
        passRow.add(passLabel).left().expandX()
        passRow.add(TextButton(tr("Боевой пропуск"), skin).apply {
            // The battle pass button goes through ChipClickListener, which wraps a
            // ShowBattlePassAction for this dialog.
            addListener(ChipClickListener(ShowBattlePassAction(this@PdaDialog, skin)))
        }).right()
        left.add(passRow).growX().padTop(10f).row()

        // The achievements button on the online card runs a ShowAchievementsAction for this
        // dialog.
        val online = OnlinePage(gameState, skin, ShowAchievementsAction(this, skin))
        onlinePage = online

        page.add(left).width(420f).top().left().padRight(12f)
        page.add(online.root).width(340f).top().left()

        // The closure captures this page's labels. onTabShown, act, refreshDonateBalance and
        // refreshBattlePassUIFromHero re-run it to redraw the page in place.
        characterRefresh = {
            val hero = gameState.hero
            if (hero != null) {
                // The name comes from the hero's remote Player object. A missing object or a blank
                // name shows as "—".
                val player = gameState.remoteObjectProcessor.getObject(hero.playerId) as? Player
                val name = player?.name ?: ""
                nameLabel.setText(name.ifBlank { "—" })
                nameLabel.color = NicknameColors.colorForName(name, hero.premiumActive)
                // levelProgress01 gives a fraction that is shown as a truncated percent. 0.456
                // becomes "45%".
                val progress = PlayerLevel.levelProgress01(hero.combatExp, hero.survivalExp, hero.supportExp, hero.level)
                levelLabel.setText(tr("Уровень: ") + "${hero.level} (${(progress * 100).toInt()}%)")
                factionLabel.setText(tr("Группировка: ") + (if (hero.factionId > 0) FactionUi.name(hero.factionId) else tr("нет")))
                moneyLabel.setText(tr("Деньги: ") + "${hero.money} р.")
                donatLabel.setText(tr("Аномалиты: ") + "${hero.donatMoney}")
                premiumLabel.setText(
                    if (hero.premiumActive && hero.premiumUntilMs > 0L) {
                        // With an end time known, premium shows its expiry date. Active premium
                        // without one shows a plain active text.
                        tr("Премиум до ") + SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault()).format(Date(hero.premiumUntilMs))
                    } else if (hero.premiumActive) {
                        tr("Премиум активен")
                    } else {
                        tr("Премиум не активен")
                    },
                )
                branchesLabel.setText(
                    SkillsRepo.Branch.COMBAT.title() + ": ${hero.combatExp}\n" +
                        SkillsRepo.Branch.SURVIVAL.title() + ": ${hero.survivalExp}\n" +
                        SkillsRepo.Branch.SUPPORT.title() + ": ${hero.supportExp}",
                )
                // A star is appended when the battle pass premium is active.
                passLabel.setText(tr("Уровень пропуска: ") + "${hero.battlePassLevel}" + if (hero.battlePassPremiumActive) " ★" else "")
            }
            online.update()
        }
        // Fills the labels at build time. The page is complete even before onTabShown runs.
        characterRefresh?.invoke()
        return page
    }

    /**
     * Builds the map page: zoom buttons and the shared map widget at its preferred size.
     */
    private fun buildMapPage(skin: Skin): Actor {
        val page = pageTable(skin)
        val header = Table(skin)
        header.add(pageTitle(skin, tr("Карта"))).left().expandX()
        header.add(TextButton("−", skin).apply {
            // The zoom buttons wrap ZoomOutAction and ZoomInAction for this dialog in
            // MapZoomChangeListener.
            addListener(MapZoomChangeListener(ZoomOutAction(this@PdaDialog)))
        }).size(44f, 36f).padRight(4f)
        header.add(TextButton("+", skin).apply {
            addListener(MapZoomChangeListener(ZoomInAction(this@PdaDialog)))
        }).size(44f, 36f)
        page.add(header).growX().padBottom(6f).row()
        page.add(mapWidget).size(mapWidget.prefWidth, mapWidget.prefHeight).expand().top()
        mapWidget.updateFromGameState()
        return page
    }

    /**
     * Builds the groups page shell. Its body table is kept and refilled on every redraw instead of
     * being replaced.
     */
    private fun buildGroupsPage(skin: Skin): Actor {
        val page = pageTable(skin)
        val body = Table(skin)
        body.top().left()
        // Holder for the zone scroll pane, shared by the stored rebuild lambda and the first
        // build.
        val groupsZoneScrollPane = Ref.ObjectRef<ScrollPane?>()
        // The lambda is stored before the first build, so refreshGroupsTab works from then on.
        rebuildGroupsPage = PdaDialogBuildGroupsPage1(this, groupsZoneScrollPane, body, skin)
        page.add(body).grow()
        rebuild(this, groupsZoneScrollPane, body, skin)
        return page
    }

    /**
     * Builds the skills page: three branch buttons, an experience bar and a perk grid. All branch
     * state goes through one shared Ref.
     */
    private fun buildSkillsPage(skin: Skin): Actor {
        val page = pageTable(skin)
        val header = Table(skin)
        header.add(pageTitle(skin, tr("Навыки"))).left().expandX()
        header.add(TextButton(tr("Сбросить перки"), skin).apply {
            addListener(SkillsResetPerksClickListener(this@PdaDialog, skin))
        }).right()
        page.add(header).growX().padBottom(6f).row()

        val btnCombat = TextButton(SkillsRepo.Branch.COMBAT.title(), skin)
        val btnSurvival = TextButton(SkillsRepo.Branch.SURVIVAL.title(), skin)
        val btnSupport = TextButton(SkillsRepo.Branch.SUPPORT.title(), skin)
        val branches = Table(skin)
        branches.add(btnCombat).width(160f).padRight(6f)
        branches.add(btnSurvival).width(160f).padRight(6f)
        branches.add(btnSupport).width(160f)
        page.add(branches).left().padBottom(6f).row()

        val expInfoLabel = Label("", skin)
        val perkPtsLabel = Label("", skin)
        // The bar is a fixed 520x10 track with a fill image on top. The fill starts at zero width
        // and is resized by the branch handlers, which get both barFill and barTrackW.
        val barTrackW = 520f
        val barH = 10f
        val barFill = Image(DrawUtils.generateDrawableColor(Color(0.45f, 0.78f, 0.35f, 1f)))
        val bar = WidgetGroup().apply {
            setSize(barTrackW, barH)
            addActor(Image(DrawUtils.generateDrawableColor(Color(0.2f, 0.22f, 0.2f, 1f))).apply {
                setBounds(0f, 0f, barTrackW, barH)
            })
            barFill.setBounds(0f, 0f, 0f, barH)
            addActor(barFill)
        }
        page.add(expInfoLabel).left().row()
        page.add(bar).size(barTrackW, barH).left().padTop(2f).padBottom(4f).row()
        page.add(perkPtsLabel).left().padBottom(6f).row()

        val contentTable = Table(skin)
        contentTable.top().left()
        val scroll = ScrollPane(contentTable, skin).apply {
            setFadeScrollBars(false)
            setScrollingDisabled(true, false)
        }
        page.add(scroll).grow().row()

        // The current branch is shared by the three branch listeners, the refresh action, the
        // rebuild action and the first build, so they all agree on which branch is shown.
        val currentSkillsBranch = Ref.ObjectRef<SkillsRepo.Branch>()
        currentSkillsBranch.element = SkillsRepo.Branch.COMBAT
        // The perk grid uses 6 cells per row, 118 px cells and 64 px icons.
        val perksPerRow = 6
        val cellSize = 118f
        val iconSize = 64f
        btnCombat.addListener(CombatBranchClickListener(
            currentSkillsBranch, contentTable, this, btnCombat, btnSurvival, btnSupport, expInfoLabel, perkPtsLabel, barFill,
            barTrackW, skin, perksPerRow, cellSize, iconSize,
        ))
        btnSurvival.addListener(SurvivalBranchClickListener(
            currentSkillsBranch, contentTable, this, btnCombat, btnSurvival, btnSupport, expInfoLabel, perkPtsLabel, barFill,
            barTrackW, skin, perksPerRow, cellSize, iconSize,
        ))
        btnSupport.addListener(SupportBranchClickListener(
            currentSkillsBranch, contentTable, this, btnCombat, btnSurvival, btnSupport, expInfoLabel, perkPtsLabel, barFill,
            barTrackW, skin, perksPerRow, cellSize, iconSize,
        ))
        onSkillsPageRefresh = SkillsPageRefreshAction(
            currentSkillsBranch, contentTable, this, btnCombat, btnSurvival, btnSupport, expInfoLabel, perkPtsLabel, barFill,
            barTrackW, skin, perksPerRow, cellSize, iconSize,
        )
        skillsRebuild = SkillsRebuildAction(
            currentSkillsBranch, contentTable, this, btnCombat, btnSurvival, btnSupport, expInfoLabel, perkPtsLabel, barFill,
            barTrackW, skin, perksPerRow, cellSize, iconSize,
        )
        // First fill, showing the combat branch.
        rebuildSkillsPage(
            currentSkillsBranch, contentTable, this, btnCombat, btnSurvival, btnSupport, expInfoLabel, perkPtsLabel, barFill,
            barTrackW, skin, perksPerRow, cellSize, iconSize, SkillsRepo.Branch.COMBAT,
        )
        return page
    }

    /**
     * Builds the help page: a section menu on the left and a paged viewer on the right with
     * previous and next buttons.
     */
    private fun buildHelpPage(skin: Skin): Actor {
        val page = pageTable(skin)
        page.add(pageTitle(skin, tr("Справка"))).left().colspan(2).padBottom(6f).row()
        val file = Gdx.files.internal(HELP_PAGES_PATH)
        // A missing file, a parse error or a missing "sections" value all give null.
        val sections: JsonValue? = try {
            if (file.exists()) JsonReader().parse(file).get("sections") else null
        } catch (_: Exception) {
            null
        }
        // With no sections, the page shows only an unavailable notice.
        if (sections == null || sections.size == 0) {
            page.add(Label(tr("Справка недоступна"), skin).apply { color = MUTED }).left()
            return page
        }
        val helpLeftW = 210f
        // The right column gets the remaining content width, less a 60 px margin. With 800 px of
        // content that is 800 − 210 − 60 = 530.
        val helpRightW = PdaLayout.CONTENT_W - helpLeftW - 60f
        val leftList = Table(skin)
        leftList.top().left()
        val pageTitle = Label("", skin).apply {
            color = TITLE_COLOR
            setWrap(true)
        }
        val pageText = Label("", skin).apply { setWrap(true) }
        val imagesBox = Table(skin)
        val contentRight = Table(skin)
        contentRight.top().left()
        contentRight.add(pageTitle).width(helpRightW).left().padBottom(6f).row()
        contentRight.add(pageText).width(helpRightW).left().row()
        contentRight.add(imagesBox).left().padTop(6f).row()
        val rightScroll = ScrollPane(contentRight, skin).apply {
            setFadeScrollBars(false)
            setScrollingDisabled(true, false)
        }
        val pageCounter = Label("", skin)
        val btnPrev = TextButton("<", skin)
        val btnNext = TextButton(">", skin)
        // Section and page indices start at 0 and are shared by the menu, both arrow listeners and
        // the renderer.
        val currentSectionIdx = Ref.IntRef()
        val currentPageIdx = Ref.IntRef()
        btnPrev.addListener(PrevPageListener(
            currentPageIdx, sections, currentSectionIdx, pageTitle, pageText, imagesBox, pageCounter,
            btnPrev, btnNext, helpRightW, rightScroll, contentRight, this,
        ))
        btnNext.addListener(NextPageListener(
            currentPageIdx, sections, currentSectionIdx, pageTitle, pageText, imagesBox, pageCounter,
            btnPrev, btnNext, helpRightW, rightScroll, contentRight, this,
        ))
        val leftScroll = ScrollPane(leftList, skin).apply {
            setFadeScrollBars(false)
            setScrollingDisabled(true, false)
        }
        val right = Table(skin)
        right.add(rightScroll).grow().colspan(3).row()
        right.add(btnPrev).size(48f, 36f).left().padTop(6f)
        right.add(pageCounter).expandX().padTop(6f)
        right.add(btnNext).size(48f, 36f).right().padTop(6f)
        page.add(leftScroll).width(helpLeftW).growY().top().padRight(10f)
        page.add(right).grow()
        // The left menu is built first, then the first page of the first section is rendered.
        rebuildHelpLeftMenu(
            leftList, sections, skin, helpLeftW, currentSectionIdx,
            currentPageIdx, pageTitle, pageText, imagesBox, pageCounter,
            btnPrev, btnNext, helpRightW, rightScroll, contentRight, this,
        )
        renderHelpPage(
            sections, currentSectionIdx, pageTitle, pageText, imagesBox, pageCounter,
            btnPrev, btnNext, currentPageIdx, helpRightW, rightScroll, contentRight, this,
        )
        return page
    }

    private fun buildSettingsPage(skin: Skin): Actor {
        val page = pageTable(skin)
        page.add(pageTitle(skin, tr("Настройки"))).left().padBottom(10f).row()
        // A checked box means the feature is off, as the toggle listeners store !isChecked.
        val musicBox = CheckBox(" " + tr("Выключить музыку"), skin).apply { isChecked = !ClientSettings.musicEnabled }
        // Each toggle listener gets its box and this dialog.
        musicBox.addListener(MusicToggleListener(musicBox, this))
        val sfxBox = CheckBox(" " + tr("Выключить звуки"), skin).apply { isChecked = !ClientSettings.sfxEnabled }
        sfxBox.addListener(SfxToggleListener(sfxBox, this))
        val pseudo3dBox = CheckBox(" " + tr("Выключить объём (псевдо-3D)"), skin).apply { isChecked = !ClientSettings.pseudo3dEnabled }
        pseudo3dBox.addListener(Pseudo3dToggleListener(pseudo3dBox, this))
        val shadowsBox = CheckBox(" " + tr("Выключить тени на земле"), skin).apply { isChecked = !ClientSettings.groundShadowsEnabled }
        shadowsBox.addListener(GroundShadowsToggleListener(shadowsBox, this))
        page.add(musicBox).left().padBottom(8f).row()
        page.add(sfxBox).left().padBottom(8f).row()
        page.add(pseudo3dBox).left().padBottom(8f).row()
        page.add(shadowsBox).left().padBottom(20f).row()
        // Exiting goes through ExitGameClickListener, constructed with this dialog.
        page.add(TextButton(tr("Выйти из игры и очистить кэш"), skin).apply {
            addListener(ExitGameClickListener(this@PdaDialog))
        }).left().row()
        // An empty expanding cell takes up the leftover height, so the controls stay at the top.
        page.add().expand()
        return page
    }

    // ===================== DONATE =====================

    fun buildDonatePage(skin: Skin): Actor {
        // Builds the shop: a header with the balance and top-up link, then premium, bundles,
        // cases, equipment, cosmetics and the exchange block in one scroll pane.
        val page = pageTable(skin)
        val header = Table(skin)
        header.add(pageTitle(skin, tr("Магазин"))).left().expandX()
        val balanceRow = Table(skin)
        balanceRow.background = DrawUtils.generateDrawableColor(CARD_BG)
        balanceRow.add(Image(SafeInternalTexture.loadOrMissing("ui/anomalite.png")).apply { setScaling(Scaling.fit) }).size(24f, 24f).pad(4f)
        val balance = Label("", skin)
        // The label of the newest shop build is the one refreshDonateBalance updates.
        donateBalanceLabel = balance
        balanceRow.add(balance).padRight(8f)
        balanceRow.add(Label(tr("Пополнить"), skin).apply { color = Color(0.6f, 0.85f, 0.55f, 1f) }).padRight(6f)
        balanceRow.touchable = Touchable.enabled
        // Clicking the balance row opens the top-up flow through DonateBalanceRowClickListener.
        balanceRow.addListener(DonateBalanceRowClickListener(this, skin))
        header.add(balanceRow).right()
        page.add(header).growX().padBottom(6f).row()

        val body = Table(skin)
        body.top().left()
        // The day count is cut from the code, so "premium_7d" becomes "7".
        val premium = listOf("premium_7d", "premium_14d", "premium_30d").map { code ->
            val days = code.removePrefix("premium_").removeSuffix("d")
            DonateShopEntry(tr("Премиум ") + days + tr(" дн."), "buffs/buffpremium.png", PremiumTokens.priceFor(code), code, "premium")
        }
        addDonateSection(body, skin, tr("Премиум"), premium, PurchaseInFlightSetter(this))

        val bundles = listOf(
            DonateBundleCatalog.CODE_NEWBIE to tr("Комплект новичка"),
            DonateBundleCatalog.CODE_VETERAN to tr("Комплект ветерана"),
            DonateBundleCatalog.CODE_HUNTER to tr("Комплект охотника"),
        ).map { (code, title) ->
            DonateShopEntry(title, "", DonateBundleCatalog.bundleFor(code)?.price, code, "bundle")
        }
        addDonateSection(body, skin, tr("Комплекты"), bundles, PurchaseInFlightSetter(this))

        val cases = listOf(
            DonateCaseLoot.CODE_SNIPER_KIT to tr("Снайперский набор"),
            DonateCaseLoot.CODE_SCOUT_CASE to tr("Кейс «Скаут»"),
            DonateCaseLoot.CODE_JACKHAMMER_CASE to tr("Кейс «Джек Хаммер»"),
            DonateCaseLoot.CODE_LESNIK_CASE to tr("Кейс «Лесник»"),
            DonateCaseLoot.CODE_SHIZ_KIT to tr("Набор ШИЗ"),
            DonateCaseLoot.CODE_SECRET_CASE to tr("Секретный кейс"),
            DonateCaseLoot.CODE_AMMO_CASE to tr("Кейс с патронами"),
            DonateCaseLoot.CODE_HALLOWEEN_CASE to tr("Хэллоуинский кейс"),
        ).map { (code, title) ->
            DonateShopEntry(
                title, DonateCaseLoot.caseCardTexturePath(code), DonateCaseLoot.priceFor(code), code, "case",
                useArtCard = true,
                caption = DonateCaseLoot.shopDescription(code).ifBlank { null },
                dailyLimitMax = if (code == DonateCaseLoot.CODE_SECRET_CASE) DonateCaseLoot.SECRET_CASE_DAILY_LIMIT else null,
            )
        }
        addDonateSection(body, skin, tr("Кейсы"), cases, PurchaseInFlightSetter(this))

        addDonateLocationBlock(body, skin)

        val mza = listOf(
            "mza_city" to tr("Фон МЗА: город"),
            "mza_forest" to tr("Фон МЗА: лес"),
            "mza_blood" to tr("Фон МЗА: кровь"),
        ).map { (code, title) ->
            DonateShopEntry(title, "mza/mza_bg_" + code.removePrefix("mza_") + ".png", null, code, "mza_bg")
        }
        addDonateSection(body, skin, tr("Оформление"), mza, PurchaseInFlightSetter(this))

        addCashBlock(body, skin)

        val scroll = ScrollPane(body, skin).apply {
            setFadeScrollBars(false)
            setScrollingDisabled(true, false)
        }
        page.add(scroll).grow()
        // Fills the balance label once the page exists.
        refreshDonateBalance()
        return page
    }

    /** Снаряжение магазина по локациям, где оно даёт бонус, и ограниченные стволы. */
    private fun addDonateLocationBlock(body: Table, skin: Skin) {
        // Equipment is laid out as one column per location, each listing its item cards.
        body.add(Label(tr("Снаряжение"), skin).apply { color = TITLE_COLOR }).left().padTop(10f).padBottom(4f).row()
        val cols = Table(skin)
        cols.top().left()
        val gearByLocation = listOf(
            tr("Кордон") to listOf(ArmorTypeCatalog.CARBON_TYPE_ITEM),
            tr("Свалка") to listOf(ArmorTypeCatalog.MILITARY_TYPE_ITEM),
            tr("Любеч") to listOf(ArmorTypeCatalog.SATURN_A_TYPE_ITEM),
            tr("Везде") to listOf(ArmorEffects.RAZGRUZKA, ArmorEffects.SEVA_MEDICINE),
            tr("Оружие") to listOf(LimitedWeaponEffects.SVU_MUMIA, LimitedWeaponEffects.MOSINKA_VICTORY, LimitedWeaponEffects.MK48),
        )
        for ((location, codes) in gearByLocation) {
            val gearCol = Table(skin)
            gearCol.top()
            gearCol.add(Label(location, skin).apply { color = MUTED }).padBottom(4f).row()
            for (code in codes) {
                // The name falls back to the raw code when the repo has no item or the lookup
                // throws.
                val name = runCatching { ItemsRepo.getByCodeOrNull(code)?.name }.getOrNull() ?: code
                // The caption comes from ArmorEffects first, then LimitedWeaponEffects.
                val hint = ArmorEffects.donateShopCardHint(code) ?: LimitedWeaponEffects.donateShopCardHint(code)
                // Equipment entries have no price or icon path here, so they show as coming soon
                // and take their icon from the item repo.
                val entry = DonateShopEntry(name, "", null, code, "equipment", caption = hint)
                gearCol.add(donateCard(entry, skin, PdaDialogBuildDonatePageDonateLocationBlockGearCol2(this))).padBottom(6f).row()
            }
            cols.add(gearCol).top().padRight(6f)
        }
        body.add(cols).left().row()
    }

    /**
     * Adds a section title and a five-per-row grid of cards.
     */
    private fun addDonateSection(body: Table, skin: Skin, title: String, entries: List<DonateShopEntry>, setPurchaseInFlight: (Boolean) -> Unit) {
        body.add(Label(title, skin).apply { color = TITLE_COLOR }).left().padTop(10f).padBottom(4f).row()
        val grid = Table(skin)
        grid.top().left()
        val perRow = 5
        entries.forEachIndexed { i, entry ->
            grid.add(donateCard(entry, skin, setPurchaseInFlight)).pad(3f)
            // A row break after every fifth card, at indexes 4, 9 and so on.
            if ((i + 1) % perRow == 0) grid.row()
        }
        body.add(grid).left().row()
    }

    /**
     * Builds one shop card: an icon, a title, and then an optional caption, stock badge and
     * discount. The price tag is pinned to the bottom.
     */
    private fun donateCard(entry: DonateShopEntry, skin: Skin, setPurchaseInFlight: (Boolean) -> Unit): Actor {
        val card = Table(skin)
        card.top()
        card.background = DrawUtils.generateDrawableColor(CARD_BG)
        // Art cards use a wide 130x72 image, other cards a 52x52 icon.
        val iconH = if (entry.useArtCard) 72f else 52f
        card.add(entryIcon(entry)).size(if (entry.useArtCard) 130f else 52f, iconH).padTop(6f).row()
        card.add(Label(entry.title, skin).apply {
            setWrap(true)
            setAlignment(Align.center)
            setFontScale(0.85f)
        }).width(136f).padTop(4f).row()
        entry.caption?.let {
            card.add(Label(it, skin).apply {
                setWrap(true)
                setAlignment(Align.center)
                setFontScale(0.68f)
                color = MUTED
            }).width(136f).padTop(2f).row()
        }
        limitBadgeText(entry)?.let {
            card.add(Label(it, skin).apply {
                setFontScale(0.75f)
                color = Color(0.95f, 0.75f, 0.35f, 1f)
            }).padTop(2f).row()
        }
        entry.discountPercent?.let {
            card.add(Label("-$it%", skin).apply { color = Color(0.95f, 0.4f, 0.35f, 1f) }).padTop(2f).row()
        }
        val price = entry.price
        // A null price shows the coming-soon tag instead of a price.
        card.add(if (price != null) DonatePriceTag.buildPriceTag(price) else DonatePriceTag.buildComingSoonTag(skin))
            .expandY().bottom().pad(4f, 4f, 6f, 4f)
        card.touchable = Touchable.enabled
        // The listener gets donatePurchaseInFlight as a plain Boolean read at build time.
        // setPurchaseInFlight is the path it has for changing the dialog's flag.
        card.addListener(DonateItemClickListener(
            entry.price, hud, entry.dailyLimitMax, gameState, entry.code, entry.type, skin, entry.title, this,
            skin, 44f, 64f, 70f, entry.iconPath, donatePurchaseInFlight, setPurchaseInFlight,
        ))
        // Cards are wrapped at a preferred 146 px width. Art cards are 230 px tall, the rest 190
        // px.
        return Container(card).apply { fill() }.also { it.prefSize(146f, if (entry.useArtCard) 230f else 190f) }
    }

    private fun entryIcon(entry: DonateShopEntry): Image {
        // Without an icon path, the icon is the bundle's last item, or the entry code itself used
        // as an item type. Failures fall back to the missing texture.
        val img = if (entry.iconPath.isNotBlank()) {
            Image(SafeInternalTexture.loadOrMissing(entry.iconPath))
        } else {
            val iconCode = DonateBundleCatalog.bundleFor(entry.code)?.items?.lastOrNull()?.typeItem ?: entry.code
            runCatching { ItemsRepo.getImage(iconCode) }.getOrNull() ?: Image(SafeInternalTexture.missing())
        }
        img.setScaling(Scaling.fit)
        return img
    }

    /**
     * Returns the stock badge text, or null when the entry has none.
     */
    private fun limitBadgeText(entry: DonateShopEntry): String? {
        // The SVU limit is checked first and uses its own remaining counter from GameState.
        if (entry.code == LimitedWeaponEffects.SVU_MUMIA) {
            return tr("Осталось: ") + "${gameState.donateLimitedSvuMumiaRemaining}/$SVU_MUMIA_MAX"
        }
        DONATE_LIMITED_BADGE_MAX[entry.code]?.let { max ->
            return tr("Осталось: ") + "${gameState.donateLimitedRemainingByCode[entry.code] ?: max}/$max"
        }
        entry.dailyLimitMax?.let { max ->
            return tr("Сегодня: ") + "${gameState.donateLimitedRemainingByCode[entry.code] ?: max}/$max"
        }
        return null
    }

    /** Обмен аномалитов на рубли. */
    private fun addCashBlock(body: Table, skin: Skin) {
        // The amount field accepts up to 7 digits. Each edit updates the rouble preview, and the
        // button passes the field to CashPurchaseClickListener.
        body.add(Label(tr("Обмен аномалитов на рубли"), skin).apply { color = TITLE_COLOR }).left().padTop(10f).padBottom(4f).row()
        val row = Table(skin)
        row.background = DrawUtils.generateDrawableColor(CARD_BG)
        val amountField = TextField("", skin).apply {
            messageText = tr("Аномалиты")
            maxLength = 7
            setTextFieldFilter(TextField.TextFieldFilter.DigitsOnlyFilter())
        }
        val rublesPreview = Label("", skin)
        amountField.addListener(CashAmountChangeListener(amountField, rublesPreview))
        row.add(amountField).width(160f).height(36f).pad(6f)
        row.add(rublesPreview).width(180f).left().padRight(6f)
        row.add(TextButton(tr("Обменять"), skin).apply {
            addListener(CashPurchaseClickListener(amountField, this@PdaDialog))
        }).pad(6f)
        body.add(row).left().padBottom(10f).row()
    }

    /**
     * A missing hero shows a balance of 0. The character tab is redrawn too when it is current,
     * since it shows the same balance.
     */
    fun refreshDonateBalance() {
        val hero = gameState.hero
        donateBalanceLabel?.setText(tr("Баланс: ") + "${hero?.donatMoney ?: 0}")
        if (currentTab == Tab.CHARACTER) characterRefresh?.invoke()
    }

    /** Остатки ограниченных товаров показаны на карточках, поэтому страница строится заново. */
    fun refreshDonateLimitedStockBadges() {
        // Nothing happens until the shop page has been built once.
        if (tabActors.containsKey(Tab.DONATE)) BuildDonatePageAction(this, skin).invoke()
    }

    /**
     * Результат покупки кейса уходит в открытое окно кейса; false — окна нет, и ответ
     * обрабатывается как обычная покупка.
     */
    fun deliverCasePurchaseResult(ok: Boolean, rewardItemType: String, rewardCount: Int, message: String, rewardOutcomeIndex: Int): Boolean {
        // A case dialog that exists but is not on a stage counts as absent.
        val dlg = donateCaseDialog ?: return false
        if (dlg.stage == null) return false
        dlg.onPurchaseResult(ok, rewardItemType, rewardCount, message, rewardOutcomeIndex)
        return true
    }

    /**
     * Sends the apply result to the case dialog when one exists, on stage or not. Otherwise a
     * non-blank message goes to the HUD, and a blank one is dropped.
     */
    fun deliverDonateCaseApplyResult(ok: Boolean, message: String) {
        val dlg = donateCaseDialog
        if (dlg != null) {
            dlg.onDonateCaseApplyRewardResponse(ok, message)
        } else if (message.isNotBlank()) {
            hud.showMessage(message)
        }
    }

    fun showDonateTopupSiteDialog(skin: Skin) {
        // Falls back to the HUD stage when the PDA itself is not shown.
        val st = stage ?: hud.stage
        val dlg = ClosableDialog("Пополнение", skin)
        dlg.contentTable.add(Label(
            tr("Аномалиты пополняются на сайте игры. После оплаты они появятся на балансе."),
            skin,
        ).apply { setWrap(true) }).width(420f).pad(8f).row()
        dlg.contentTable.add(TextButton(tr("Открыть сайт"), skin).apply {
            // The "open site" button gets the small dialog and this PDA.
            addListener(DonateTopupSiteClick(dlg, this@PdaDialog))
        }).pad(8f)
        dlg.show(st)
    }

    // ===================== CHARACTER / NICK =====================

    fun showNickChangeDialog(skin: Skin) {
        // Builds a fresh nick-change dialog each call, with its own busy flag shared only with its
        // submit listener.
        val st = stage ?: hud.stage
        val dialog = NickChangeDialog(skin)
        val textField = TextField("", skin).apply {
            messageText = tr("Новый ник")
            // The field accepts at most 13 characters, the same upper limit the submit listener
            // checks.
            maxLength = 13
            setOnlyFontChars(false)
        }
        val status = Label("", skin).apply {
            setWrap(true)
            color = Color(0.95f, 0.75f, 0.45f, 1f)
        }
        val busy = Ref.BooleanRef()
        val body = Table(skin)
        body.add(Label(tr("Смена ника стоит ") + "$NICK_CHANGE_PRICE" + tr(" аномалитов."), skin).apply { setWrap(true) })
            .width(380f).left().padBottom(6f).row()
        body.add(textField).width(380f).height(36f).row()
        body.add(status).width(380f).left().padTop(4f).row()
        body.add(TextButton(tr("Сменить"), skin).apply {
            addListener(NickChangeSubmitClickListener(busy, textField, status, this@PdaDialog, NICK_CHANGE_PRICE, dialog))
        }).padTop(8f)
        dialog.contentTable.add(body).pad(6f)
        dialog.show(st)
        // Focus is set after show, so typing goes straight into the new field.
        st.keyboardFocus = textField
    }

    /** Подтверждение перед покупкой цвета тега группировки. */
    fun confirmFactionTagColor(code: String, title: String) {
        // On confirmation, FactionTagColorConfirmAction receives this dialog and the colour code.
        val st = stage ?: hud.stage
        ConfirmDialog(
            "Цвет тега",
            tr("Сменить цвет тега группировки на «") + title + tr("»? Стоимость спишется с баланса аномалитов."),
            skin,
            onResult = FactionTagColorConfirmAction(this, code),
        ).show(st)
    }

    /**
     * Sends the tag colour request. Without a hero nothing is sent.
     */
    fun requestFactionTagColor(code: String) {
        val hero = gameState.hero ?: return
        gameState.connection.request(NickColorRequestBin(code), FactionTagColorHandler(this, hero))
    }

    /**
     * The achievements dialog is created once and then reused on every open.
     */
    fun showAchievementsDialog(skin: Skin) {
        val dlg = achievementsDialog ?: AchievementsDialog(skin, gameState).also { achievementsDialog = it }
        dlg.show(stage ?: hud.stage)
    }

    // ===================== BATTLE PASS =====================

    fun openBattlePassDialog() {
        // Opens the battle pass with the dialog's own skin.
        showBattlePassDialog(skin)
    }

    /**
     * The pass dialog is created once, refreshed from the hero before each show, and always shown
     * on the HUD stage.
     */
    fun showBattlePassDialog(skin: Skin) {
        val dlg = battlePassDialog ?: BattlePassDialog(skin, gameState).also { battlePassDialog = it }
        dlg.refreshFromHero()
        dlg.show(hud.stage)
    }

    /**
     * Refreshes the pass dialog only while it is on a stage.
     */
    fun refreshBattlePassDialog() {
        val dlg = battlePassDialog ?: return
        if (dlg.stage != null) dlg.refreshFromHero()
    }

    /** Задания пропуска запрашиваются заново; ответ снова откроет их через showBattlePassTasks. */
    fun refreshBattlePassTasksIfOpen() {
        // Also returns when the tasks dialog was never created, since the safe call then gives
        // null.
        if (battlePassTasksDialog?.stage == null) return
        gameState.connection.request(BattlePassQuestsRequestBin(), RefreshBattlePassCallback)
    }

    /**
     * Returns false without a hero. Otherwise it applies the snapshot and shows the dialog if it
     * is not already on a stage, so repeated snapshots update one window.
     */
    fun showBattlePassTasks(snapshot: BattlePassTasksSnapshot): Boolean {
        val hero = gameState.hero ?: return false
        val dlg = battlePassTasksDialog ?: BattlePassTasksDialog(skin).also { battlePassTasksDialog = it }
        dlg.applySnapshot(snapshot, hero.battlePassPremiumActive)
        if (dlg.stage == null) dlg.show(hud.stage)
        return true
    }

    /**
     * Keeps the pass dialog and the character tab in step after hero pass data changes.
     */
    fun refreshBattlePassUIFromHero() {
        refreshBattlePassDialog()
        if (currentTab == Tab.CHARACTER) characterRefresh?.invoke()
    }

    // ===================== SKILLS =====================

    fun refreshSkillsPageExternal() {
        // Rebuilds the skills page in place. This does nothing until the page has been built.
        skillsRebuild?.invoke()
    }

    /**
     * Builds a fresh info dialog for one skill: icon, names, description, cost, an optional level
     * requirement, and either a learned note or a learn button.
     */
    fun showSkillInfoDialog(skillData: SkillsRepo.SkillData, learned: Boolean, skin: Skin) {
        val st = stage ?: hud.stage
        val dlg = SkillInfoDialog(skin)
        // The learn listener gets the dialog through this Ref.
        val dialogRef = Ref.ObjectRef<ClosableDialog>()
        dialogRef.element = dlg
        val body = Table(skin)
        body.top().left()
        val head = Table(skin)
        SkillsRepo.icons[skillData.id]?.let {
            head.add(Image(it).apply { setScaling(Scaling.fit) }).size(64f, 64f).padRight(10f)
        }
        val names = Table(skin)
        names.add(Label(skillData.name, skin).apply { color = TITLE_COLOR }).left().row()
        names.add(Label(skillData.branch.title() + " · " + skillData.group, skin).apply {
            setFontScale(0.85f)
            color = MUTED
        }).left()
        head.add(names).left().expandX()
        head.add(StalkerDialogLayout.dialogCloseButton(skin, 40f, onClose = SkillInfoHideAction(dlg))).right().top()
        body.add(head).growX().row()
        body.add(Label(skillData.description, skin).apply { setWrap(true) }).width(440f).left().padTop(8f).row()
        body.add(Label(tr("Стоимость: ") + "${skillData.price}" + tr(" очк. перков ветки"), skin).apply { setFontScale(0.9f) })
            .left().padTop(6f).row()
        // A level requirement is shown only when it is above 1.
        if (skillData.minLevel > 1) {
            body.add(Label(tr("Требуемый уровень: ") + "${skillData.minLevel}", skin).apply { setFontScale(0.9f) }).left().row()
        }
        if (learned) {
            body.add(Label(tr("Навык изучен"), skin).apply { color = Color(0.55f, 0.85f, 0.5f, 1f) }).left().padTop(10f)
        } else {
            body.add(TextButton(tr("Изучить"), skin).apply {
                addListener(SkillLearnClick(this@PdaDialog, skillData, dialogRef))
            }).left().padTop(10f)
        }
        dlg.contentTable.add(body).pad(6f)
        dlg.show(st)
    }

    // ===================== SETTINGS =====================

    fun exitGameAndClearCache() {
        // Hides the PDA, clears the local cache, and then asks the application to exit, in that
        // order.
        hide()
        ClientSettings.clearLocalCache()
        Gdx.app.exit()
    }
}
