/*
 * Builds the PDA groups page inside a caller-owned body table, rebuilding it from scratch each
 * time it is called. rebuildGroupsPage clears the body, draws three sub-view chips, then adds one
 * of four panels chosen by dialog.groupsSubView: the faction list, the influence zones, the hero's
 * faction card or another faction's card. The hero's faction card has its own sub-chips (members,
 * quests, chat) chosen by dialog.myFactionSub. Every panel reads its data from dialog.gameState.
 * The groupsZoneScrollPane reference is passed to each chip and card listener so the zones scroll
 * pane can be found again on the next rebuild.
 */
package com.belvofen.pzocore.ui.dialogs.dialogs.pda

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.scenes.scene2d.Touchable
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane
import com.badlogic.gdx.scenes.scene2d.ui.Skin
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.scenes.scene2d.ui.TextButton
import com.badlogic.gdx.utils.Scaling
import com.belvofen.pzocore.game.FactionListSnapshot
import com.belvofen.pzocore.localization.tr
import com.belvofen.pzocore.mapobjects.units.Player
import com.belvofen.pzocore.utils.DrawUtils
import com.belvofen.pzocore.utils.FactionRankAdjustChip
import com.belvofen.pzocore.utils.FactionRankUi
import com.belvofen.pzocore.utils.FactionUi
import com.belvofen.pzocore.utils.NicknameColors
import com.belvofen.pzocore.utils.RelativeTimeRu
import com.belvofen.pzocore.utils.parseFactionMemberDetailLine
import com.belvofen.pzoresources.battlepass.MskTime
import com.belvofen.pzoresources.shop.FactionTagColor
import kotlin.jvm.internal.Ref

/**
 * Shared palette: card background, title and highlighted-chip text, muted secondary text, and the
 * war status colour.
 */
private val GROUPS_CARD_BG = Color(0.13f, 0.14f, 0.12f, 0.95f)
private val GROUPS_TITLE = Color(0.86f, 0.93f, 0.78f, 1f)
private val GROUPS_MUTED = Color(0.66f, 0.69f, 0.64f, 1f)
private val GROUPS_WAR = Color(0.92f, 0.42f, 0.36f, 1f)

/** Paid tag colours: NicknameColors code and its title. */
private val FACTION_TAG_COLORS = listOf(
    "red" to "Красный",
    "blue" to "Синий",
    "green" to "Зелёный",
    "cyan" to "Бирюзовый",
    "pink" to "Розовый",
    "yellow" to "Жёлтый",
    "white" to "Белый",
)

/**
 * Redraws the groups page: the sub-view chips, then the faction list, the zones of influence,
 * the hero's own faction or another faction, as dialog.groupsSubView says.
 */
internal fun rebuildGroupsPage(
    dialog: PdaDialog,
    groupsZoneScrollPane: Ref.ObjectRef<ScrollPane?>,
    body: Table,
    skin: Skin,
) {
    body.clearChildren()
    body.top().left()
    val view = dialog.groupsSubView
    val chips = Table(skin)
    // The first chip is highlighted for both LIST and OTHER_FACTION, so it stays lit while a
    // single other faction's card is shown.
    chips.add(groupsChip(skin, tr("Группировки"), view == PdaDialog.GroupsSubView.LIST || view == PdaDialog.GroupsSubView.OTHER_FACTION,
        ShowGroupsListAction(dialog, groupsZoneScrollPane, body, skin))).padRight(6f)
    chips.add(groupsChip(skin, tr("Зоны влияния"), view == PdaDialog.GroupsSubView.ZONE,
        ShowZoneAction(dialog, groupsZoneScrollPane, body, skin))).padRight(6f)
    chips.add(groupsChip(skin, tr("Моя группировка"), view == PdaDialog.GroupsSubView.MY_FACTION,
        ShowMyFactionAction(dialog, groupsZoneScrollPane, body, skin)))
    body.add(chips).left().padBottom(8f).row()

    // The when covers all four GroupsSubView values, so the page always gets exactly one panel
    // under the chips.
    when (view) {
        PdaDialog.GroupsSubView.LIST -> addFactionList(dialog, groupsZoneScrollPane, body, skin)
        PdaDialog.GroupsSubView.ZONE -> addZonePanel(dialog, groupsZoneScrollPane, body, skin)
        PdaDialog.GroupsSubView.MY_FACTION -> addMyFactionCard(dialog, body, skin)
        PdaDialog.GroupsSubView.OTHER_FACTION -> addOtherFactionCard(dialog, body, skin, dialog.groupsSelectedFactionId)
    }
}

/**
 * Builds one sub-view chip: it is checked when active, an active chip also gets the title colour
 * on its label, and a click runs onClick through ChipClickListener.
 */
private fun groupsChip(skin: Skin, text: String, active: Boolean, onClick: () -> Unit): TextButton =
    TextButton(text, skin).apply {
        isChecked = active
        if (active) label.color = GROUPS_TITLE
        addListener(ChipClickListener(onClick))
    }

/**
 * Maps a faction id to its member count in the snapshot; only ids 1 to 5 are known. Any other id,
 * or a null snapshot, gives null, which factionStatsLine shows as a dash.
 */
private fun factionCount(s: FactionListSnapshot?, fid: Int): Int? = when (fid) {
    1 -> s?.count1
    2 -> s?.count2
    3 -> s?.count3
    4 -> s?.count4
    5 -> s?.count5
    else -> null
}

/**
 * Same mapping as factionCount, but for the faction level fields of the snapshot.
 */
private fun factionLevel(s: FactionListSnapshot?, fid: Int): Int? = when (fid) {
    1 -> s?.level1
    2 -> s?.level2
    3 -> s?.level3
    4 -> s?.level4
    5 -> s?.level5
    else -> null
}

/**
 * A square faction badge: the chevron texture scaled to fit, or, when FactionUi has no texture,
 * the faction name at 0.7 scale in a box of the same size so the layout does not shift.
 */
private fun chevron(fid: Int, size: Float, skin: Skin): Table = Table(skin).apply {
    val tex = FactionUi.getChevronTexture(fid)
    if (tex != null) add(Image(tex).apply { setScaling(Scaling.fit) }).size(size, size)
    else add(Label(FactionUi.name(fid), skin).apply { setFontScale(0.7f) }).size(size, size)
}

/**
 * Example: count3 = 12 and level3 = null for fid 3 give "Состав: 12 · Уровень: —".
 */
private fun factionStatsLine(dialog: PdaDialog, fid: Int): String {
    val s = dialog.gameState.factionListUi
    val count = factionCount(s, fid)?.toString() ?: "—"
    val level = factionLevel(s, fid)?.toString() ?: "—"
    return tr("Состав: ") + count + tr(" · Уровень: ") + level
}

private fun addFactionList(dialog: PdaDialog, groupsZoneScrollPane: Ref.ObjectRef<ScrollPane?>, body: Table, skin: Skin) {
    val gs = dialog.gameState
    // With no hero the faction id is 0, which matches none of the ids 1 to 5, so no card shows the
    // own-faction label.
    val heroFaction = gs.hero?.factionId ?: 0
    val list = Table(skin)
    list.top().left()
    // The list always holds five cards for ids 1 to 5, the same range that factionCount and
    // factionLevel cover.
    for (fid in 1..5) {
        val card = Table(skin)
        card.background = DrawUtils.generateDrawableColor(GROUPS_CARD_BG)
        card.add(chevron(fid, 56f, skin)).pad(6f)
        val info = Table(skin)
        info.add(Label(FactionUi.name(fid), skin).apply { color = GROUPS_TITLE }).left().row()
        info.add(Label(factionStatsLine(dialog, fid), skin).apply {
            setFontScale(0.85f)
            color = GROUPS_MUTED
        }).left().row()
        // The own-faction check comes first, so the hero's own faction never gets the war label.
        val status = when {
            heroFaction == fid -> Label(tr("Ваша группировка"), skin).apply { color = Color(0.55f, 0.85f, 0.5f, 1f) }
            gs.areFactionsAtWar(heroFaction, fid) -> Label(tr("В состоянии войны с вами"), skin).apply { color = GROUPS_WAR }
            else -> null
        }
        if (status != null) {
            status.setFontScale(0.85f)
            info.add(status).left()
        }
        card.add(info).expandX().left()
        // The card must be made touchable so that a click anywhere on it reaches
        // FactionCardClickListener.
        card.touchable = Touchable.enabled
        card.addListener(FactionCardClickListener(dialog, fid, groupsZoneScrollPane, body, skin))
        list.add(card).width(740f).left().padBottom(4f).row()
    }
    val scroll = ScrollPane(list, skin).apply {
        setFadeScrollBars(false)
        // Scrolling is disabled on X and enabled on Y, so the fixed-width cards only scroll
        // vertically.
        setScrollingDisabled(true, false)
    }
    body.add(scroll).grow().row()
}

/** The zones panel keeps its scroll position across rebuilds through the shared reference. */
private fun addZonePanel(dialog: PdaDialog, groupsZoneScrollPane: Ref.ObjectRef<ScrollPane?>, body: Table, skin: Skin) {
    // The old pane's offset must be read before the reference is replaced; 0 is used on the first
    // build.
    val prevY = groupsZoneScrollPane.element?.scrollY ?: 0f
    val panel = FortInfluenceMapPanel.build(dialog.gameState, skin, PdaLayout.CONTENT_W - 70f)
    val scroll = ScrollPane(panel, skin).apply {
        setFadeScrollBars(false)
        setScrollingDisabled(true, false)
    }
    // The new pane is stored so that the next rebuild of this panel can read its offset.
    groupsZoneScrollPane.element = scroll
    body.add(scroll).grow().row()
    // Layout must come first: ScrollPane clamps scrollY to its maximum, which is still 0 before
    // layout, so the restored offset would be lost.
    scroll.layout()
    scroll.scrollY = prevY
    // updateVisualScroll jumps the drawn position to the restored offset instead of sliding to it
    // from the top.
    scroll.updateVisualScroll()
}

private fun addMyFactionCard(dialog: PdaDialog, body: Table, skin: Skin) {
    val gs = dialog.gameState
    val hero = gs.hero
    // A factionId of 0 or less means the hero belongs to no faction; only a short note is shown
    // and the function returns.
    if (hero == null || hero.factionId <= 0) {
        body.add(Label(tr("Вы не состоите в группировке."), skin).apply {
            color = GROUPS_MUTED
            setWrap(true)
        }).width(600f).left().row()
        // The empty expanding cell takes up the rest of the body, which keeps the note at the top.
        body.add().expand()
        return
    }
    val fid = hero.factionId
    val isLeader = hero.factionIsLeader
    val isDeputy = gs.factionMyIsDeputy

    val header = Table(skin)
    header.background = DrawUtils.generateDrawableColor(GROUPS_CARD_BG)
    header.add(chevron(fid, 64f, skin)).pad(6f)
    val info = Table(skin)
    info.add(Label(FactionUi.name(fid), skin).apply { color = GROUPS_TITLE }).left().row()
    info.add(Label(tr("Глава: ") + gs.factionMyLeaderName.ifBlank { "—" }, skin).apply { setFontScale(0.9f) }).left().row()
    info.add(Label(tr("Состав: ") + "${gs.factionMyMemberCount}/${gs.factionMyMaxMembers}", skin).apply {
        setFontScale(0.9f)
        color = GROUPS_MUTED
    }).left()
    header.add(info).expandX().left()
    // Only non-leaders get the leave button.
    if (!isLeader) {
        header.add(TextButton(tr("Покинуть"), skin).apply {
            addListener(PdaDialogBuildGroupsPageAddMyFactionCard6(dialog, hero, skin))
        }).right().pad(6f)
    }
    body.add(header).width(760f).left().padBottom(6f).row()

    val offerFrom = gs.factionPeaceOfferFromFactionId
    // An offering faction id above 0 means a peace offer is pending; only the leader or deputy
    // sees it and can accept it.
    if ((isLeader || isDeputy) && offerFrom > 0) {
        val offer = Table(skin)
        offer.background = DrawUtils.generateDrawableColor(Color(0.16f, 0.22f, 0.14f, 0.92f))
        offer.add(Label(tr("Группировка «") + FactionUi.name(offerFrom) + tr("» предлагает мир"), skin).apply {
            setWrap(true)
            setFontScale(0.9f)
        }).width(520f).left().expandX().pad(6f)
        offer.add(TextButton(tr("Согласиться"), skin).apply {
            addListener(PdaDialogBuildGroupsPageAddMyFactionCard11(dialog, offerFrom))
        }).pad(6f)
        body.add(offer).width(760f).left().padBottom(6f).row()
    }

    // The sub-chips only highlight the current choice; the chosen sub-view is read once here and
    // its panel is drawn below.
    val sub = dialog.myFactionSub
    val subChips = Table(skin)
    subChips.add(groupsChip(skin, tr("Участники"), sub == PdaDialog.MyFactionSub.MEMBERS,
        PdaDialogBuildGroupsPageAddMyFactionCard3(dialog))).padRight(6f)
    subChips.add(groupsChip(skin, tr("Задания"), sub == PdaDialog.MyFactionSub.FACTION_QUESTS,
        PdaDialogBuildGroupsPageAddMyFactionCard4(dialog))).padRight(6f)
    subChips.add(groupsChip(skin, tr("Чат"), sub == PdaDialog.MyFactionSub.FACTION_CHAT,
        PdaDialogBuildGroupsPageAddMyFactionCard5(dialog)))
    body.add(subChips).left().padBottom(6f).row()

    when (sub) {
        PdaDialog.MyFactionSub.MEMBERS -> {
            addMembersTable(dialog, body, skin, fid, isLeader, isDeputy)
            if (isLeader) addTagColorRow(dialog, body, skin, fid)
        }
        PdaDialog.MyFactionSub.FACTION_QUESTS -> addFactionClanQuestPanel(dialog, body, skin)
        PdaDialog.MyFactionSub.FACTION_CHAT -> {
            // The chat widget is kept on the dialog and reused across rebuilds, so it is detached
            // from its previous parent before it is added again and then refreshed.
            val chat = dialog.factionChatUi
            chat.root.remove()
            body.add(chat.root).grow().row()
            chat.update()
        }
    }
}

private fun addMembersTable(dialog: PdaDialog, body: Table, skin: Skin, fid: Int, isLeader: Boolean, isDeputy: Boolean) {
    val gs = dialog.gameState
    val tbl = Table(skin)
    tbl.top().left()
    // Header widths match the row cells added below; the last three unnamed columns hold the
    // rank-up chip, the rank-down chip and the remove button.
    val headers = listOf("№" to 30f, tr("Имя") to 170f, tr("Ур.") to 40f, tr("Звание") to 130f, tr("Статус") to 170f, "" to 44f, "" to 44f, "" to 36f)
    for ((h, w) in headers) {
        tbl.add(Label(h, skin).apply {
            setFontScale(0.78f)
            color = GROUPS_MUTED
        }).width(w).left().padBottom(2f)
    }
    tbl.row()
    val leadName = gs.factionMyLeaderName.trim()
    // The hero's own name is looked up through the remote object, so the remove button can be left
    // off the hero's row.
    val selfName = (gs.hero?.let { gs.remoteObjectProcessor.getObject(it.playerId) } as? Player)?.name
    // The detail text has one member per line; lines that are empty after trimming are dropped.
    val detailLines = gs.factionMyMembersDetailLines.split('\n').map { it.trim() }.filter { it.isNotEmpty() }
    // Without detail lines only the plain name list is known.
    val rows = if (detailLines.isNotEmpty()) {
        // Lines that parseFactionMemberDetailLine cannot parse are left out of the table.
        detailLines.mapNotNull { parseFactionMemberDetailLine(it) }
    } else {
        // Fallback rows carry only the name: level and rank show a dash, the status is offline
        // with time 0, and the rank slot is null. For example, "a, b" gives two rows.
        gs.factionMyMembersCsv.split(',').map { it.trim() }.filter { it.isNotEmpty() }
            .map { com.belvofen.pzocore.utils.FactionMemberDetailRow(it, "—", "—", false, 0L, null) }
    }
    // Rows are numbered from 1 in the order they were received.
    rows.forEachIndexed { idx, m ->
        val nm = m.name
        tbl.add(Label("${idx + 1}", skin).apply { setFontScale(0.82f); color = GROUPS_MUTED }).width(30f).left()
        tbl.add(Label(nm, skin).apply { setFontScale(0.86f); setEllipsis(true) }).width(170f).left()
        tbl.add(Label(m.level, skin).apply { setFontScale(0.82f) }).width(40f).left()
        tbl.add(Label(m.rank, skin).apply { setFontScale(0.82f); setEllipsis(true) }).width(130f).left()
        tbl.add(Label(if (m.online) tr("В сети") else RelativeTimeRu.wasOnlineAgo(m.lastOnlineMs), skin).apply {
            setFontScale(0.76f)
            color = if (m.online) Color(0.45f, 0.85f, 0.5f, 1f) else GROUPS_MUTED
        }).width(170f).left()
        // A row counts as the leader's when its name matches the leader's name ignoring case, or
        // when its rank slot is "L".
        val memberIsLeader = nm.equals(leadName, true) || m.rankSlot == "L"
        // Only the leader gets rank chips, and never on the leader's own row; FactionRankUi
        // decides which of the two arrows apply and passes them to the chip builds.
        if (isLeader && !memberIsLeader) {
            val (up, dn) = FactionRankUi.rankArrowFlags(fid, m.rankSlot, nm, leadName)
            tbl.add(FactionRankAdjustChip.build(skin, true, up, PdaDialogBuildGroupsPageAddMyFactionCard126(dialog, nm))).size(44f, 44f)
            tbl.add(FactionRankAdjustChip.build(skin, false, dn, PdaDialogBuildGroupsPageAddMyFactionCard127(dialog, nm))).size(44f, 44f)
        } else {
            // Empty cells of the same widths keep the columns lined up on rows without chips.
            tbl.add().width(44f)
            tbl.add().width(44f)
        }
        // The remove button is shown to the leader or deputy, never on the leader's row or on the
        // hero's own row.
        if ((isLeader || isDeputy) && !memberIsLeader && !nm.equals(selfName, true)) {
            tbl.add(TextButton("x", skin).apply {
                addListener(PdaDialogBuildGroupsPageAddMyFactionCard128(dialog, nm, skin))
            }).width(36f)
        } else {
            tbl.add().width(36f)
        }
        tbl.row()
    }
    val scroll = ScrollPane(tbl, skin).apply {
        setFadeScrollBars(false)
        setScrollingDisabled(true, false)
        // With cancelTouchFocus off, the pane does not take touch focus away from the chips and
        // buttons when a drag starts.
        setCancelTouchFocus(false)
    }
    body.add(scroll).grow().row()
}

/** Colour of the faction tag; only the leader buys it. */
private fun addTagColorRow(dialog: PdaDialog, body: Table, skin: Skin, fid: Int) {
    // The current code decides which swatch gets the white frame.
    val current = dialog.gameState.factionTagColorCode(fid)
    val row = Table(skin)
    row.add(Label(tr("Цвет тега:"), skin).apply { setFontScale(0.85f) }).padRight(8f)
    // Only colours found both in this list and in FactionTagColor.COLORS are offered, in this
    // list's order.
    for ((code, title) in FACTION_TAG_COLORS.filter { it.first in FactionTagColor.COLORS }) {
        // A code with no bought colour in NicknameColors gets no swatch.
        val color = NicknameColors.boughtColor(code) ?: continue
        val swatch = Table(skin)
        // The swatch's background is its frame: white marks the current colour, the card
        // background is used for the others.
        swatch.background = DrawUtils.generateDrawableColor(if (code == current) Color.WHITE else GROUPS_CARD_BG)
        swatch.add(Image(DrawUtils.generateDrawableColor(color))).size(26f, 26f).pad(3f)
        swatch.touchable = Touchable.enabled
        swatch.addListener(PdaDialogBuildGroupsPageAddMyFactionCard911(dialog, code, tr(title)))
        row.add(swatch).padRight(4f)
    }
    body.add(row).left().padTop(6f).row()
}

private fun addFactionClanQuestPanel(dialog: PdaDialog, body: Table, skin: Skin) {
    val gs = dialog.gameState
    val panel = Table(skin)
    panel.top().left()
    panel.background = DrawUtils.generateDrawableColor(GROUPS_CARD_BG)
    panel.pad(10f)
    panel.defaults().left().padBottom(4f)
    panel.add(Label(tr("Задания группировки"), skin).apply { color = GROUPS_TITLE }).row()
    panel.add(Label(tr("Укреплений под контролем: ") + "${gs.factionClanQuestFortsOwned}", skin).apply {
        setFontScale(0.88f)
    }).row()
    // Any non-zero lock value replaces the whole quest state, including the rotation countdown,
    // with one notice.
    if (gs.factionClanQuestPatchLocked != 0) {
        panel.add(Label(tr("Задания группировки сейчас недоступны."), skin).apply { color = GROUPS_MUTED }).row()
    } else {
        val activeKind = gs.factionClanQuestActiveKind
        // An active quest takes precedence over an offered one; only one of the two is shown.
        if (activeKind > 0) {
            val target = gs.factionClanQuestActiveTarget
            panel.add(Label(tr("Текущее задание: №") + "$activeKind", skin)).row()
            // Progress is capped at the target, so progress 14 with target 10 shows "10 / 10".
            panel.add(Label(tr("Прогресс: ") + "${gs.factionClanQuestProgress.coerceAtMost(target)} / $target", skin).apply {
                color = Color(0.95f, 0.85f, 0.5f, 1f)
            }).row()
            panel.add(TextButton(tr("Отказаться"), skin).apply {
                addListener(PdaDialogBuildGroupsPageAddFactionClanQuestPanel9(gs))
            }).padTop(4f).row()
        } else if (gs.factionClanQuestOfferedKind > 0) {
            panel.add(Label(tr("Предложено задание №") + "${gs.factionClanQuestOfferedKind}" + tr(", цель: ") +
                "${gs.factionClanQuestOfferedTarget}", skin)).row()
            panel.add(TextButton(tr("Взять задание"), skin).apply {
                addListener(PdaDialogBuildGroupsPageAddFactionClanQuestPanel8(gs))
            }).padTop(4f).row()
        } else {
            panel.add(Label(tr("Нет доступных заданий."), skin).apply { color = GROUPS_MUTED }).row()
        }
        // Time left until the quest rotates, in milliseconds from the current clock.
        val left = gs.factionClanQuestNextRotateAtMs - System.currentTimeMillis()
        // The countdown appears only when a rotation time is set and still in the future; for
        // example, a time 90000 ms ahead is passed to MskTime.formatCountdown as 90000.
        if (gs.factionClanQuestNextRotateAtMs > 0L && left > 0L) {
            panel.add(Label(tr("Смена задания через ") + MskTime.formatCountdown(left), skin).apply {
                setFontScale(0.85f)
                color = GROUPS_MUTED
            }).row()
        }
    }
    body.add(panel).width(760f).left().row()
    // The empty expanding cell keeps the quest panel at the top of the body.
    body.add().expand()
}

private fun addOtherFactionCard(dialog: PdaDialog, body: Table, skin: Skin, fid: Int) {
    val gs = dialog.gameState
    val hero = gs.hero
    val card = Table(skin)
    card.top().left()
    card.background = DrawUtils.generateDrawableColor(GROUPS_CARD_BG)
    card.pad(10f)
    card.add(chevron(fid, 72f, skin)).padRight(10f)
    val info = Table(skin)
    info.add(Label(FactionUi.name(fid), skin).apply { color = GROUPS_TITLE }).left().row()
    info.add(Label(factionStatsLine(dialog, fid), skin).apply { setFontScale(0.88f) }).left().row()
    val heroFaction = hero?.factionId ?: 0
    // War status is worked out even when the hero has no faction, but it is only shown when
    // heroFaction is above 0.
    val atWar = gs.areFactionsAtWar(heroFaction, fid)
    if (heroFaction > 0) {
        info.add(Label(if (atWar) tr("Война с вашей группировкой") else tr("Мир с вашей группировкой"), skin).apply {
            color = if (atWar) GROUPS_WAR else Color(0.55f, 0.85f, 0.5f, 1f)
            setFontScale(0.88f)
        }).left().row()
    }
    card.add(info).expandX().left()
    // War and peace are declared by the leader or the deputy.
    if (hero != null && heroFaction > 0 && (hero.factionIsLeader || gs.factionMyIsDeputy)) {
        // One button flips the current relation: peace is offered while at war, and war is
        // declared otherwise.
        if (atWar) {
            card.add(TextButton(tr("Заключить мир"), skin).apply {
                addListener(PdaDialogBuildGroupsPageAddOtherFactionCard3(dialog, fid))
            }).right()
        } else {
            card.add(TextButton(tr("Объявить войну"), skin).apply {
                addListener(PdaDialogBuildGroupsPageAddOtherFactionCard2(dialog, fid))
            }).right()
        }
    }
    body.add(card).width(760f).left().row()
    body.add().expand()
}
