/*
 * Builds and keeps current a modal dialog about the hero's faction. It shows a header with the
 * faction name, leader, member count and chevron image, then a scrolling member table, an optional
 * peace-offer banner and a grid of war and leave actions. Every view is rebuilt from cached
 * GameState fields: showFromPda asks the server for details and builds at once from what is
 * cached, and act rebuilds again whenever gameState.factionMyDialogNeedsRefresh is raised. Most
 * actions send a protocol request and then a FactionMyDetailsRequestBin so the cached state, and
 * with it the dialog, gets refreshed. The dialog owns the chevron texture and releases it on each
 * rebuild and on removal.
 */
package com.belvofen.pzocore.ui.dialogs.faction

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.TextureRegion
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.Stage
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane
import com.badlogic.gdx.scenes.scene2d.ui.Skin
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.scenes.scene2d.ui.TextButton
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable
import com.badlogic.gdx.utils.Align
import com.badlogic.gdx.utils.Scaling
import com.belvofen.pzocore.entities.Hero
import com.belvofen.pzocore.game.GameState
import com.belvofen.pzocore.localization.tr
import com.belvofen.pzocore.ui.ClosableDialog
import com.belvofen.pzocore.ui.dialogs.dialogs.ConfirmDialog
import com.belvofen.pzocore.ui.hud.Hud
import com.belvofen.pzocore.utils.DrawUtils
import com.belvofen.pzocore.utils.FactionRankAdjustChip
import com.belvofen.pzocore.utils.FactionRankUi
import com.belvofen.pzocore.utils.FactionUi
import com.belvofen.pzocore.utils.RelativeTimeRu
import com.belvofen.pzocore.utils.Sounds
import com.belvofen.pzocore.utils.parseFactionMemberDetailLine
import com.belvofen.pzoprotocol.faction.FactionChangeMemberRankRequestBin
import com.belvofen.pzoprotocol.faction.FactionDeclareWarRequestBin
import com.belvofen.pzoprotocol.faction.FactionEndWarRequestBin
import com.belvofen.pzoprotocol.faction.FactionKickMemberRequestBin
import com.belvofen.pzoprotocol.faction.FactionLeaveRequestBin
import com.belvofen.pzoprotocol.faction.FactionListRequestBin
import com.belvofen.pzoprotocol.faction.FactionMyDetailsRequestBin

/**
 * Окно «Моя группировка» для PDA.
 * Зависимость от клана: [Hero.factionId].
 */
class FactionMyGroupDialog(
    skin: Skin,
    val gameState: GameState,
    val hud: Hud,
) : ClosableDialog("Моя группировка", skin) {

    /**
     * Single container for all rebuilt content; rebuild clears it, so nothing added here outside
     * rebuild survives a refresh.
     */
    private val root = Table(skin)
    /**
     * The only texture this dialog creates itself; null whenever no chevron is currently loaded.
     */
    private var chevTex: Texture? = null

    /**
     * Disposes the chevron before detaching so its texture is not kept after the dialog closes;
     * setting it to null stops a later rebuild from disposing it a second time.
     */
    override fun remove(): Boolean {
        chevTex?.dispose(); chevTex = null
        return super.remove()
    }

    /**
     * Content width is fixed at 640. The base button row is emptied because every action lives
     * inside root.
     */
    init {
        setModal(true)
        contentTable.pad(12f)
        contentTable.add(root).width(640f).top().left()
        buttonTable.clearChildren()
    }

    /**
     * The details request is sent before rebuild, but rebuild uses whatever is already cached; the
     * fresh reply is picked up later through the refresh flag checked in act.
     */
    fun showFromPda(stage: Stage) {
        gameState.connection.send(FactionMyDetailsRequestBin())
        rebuild()
        show(stage)
    }

    /**
     * The flag is cleared before rebuilding, so one signal causes one rebuild. If the dialog is
     * not on a stage, the flag is still consumed without a rebuild; showFromPda rebuilds
     * explicitly for that reason.
     */
    override fun act(delta: Float) {
        super.act(delta)
        if (gameState.factionMyDialogNeedsRefresh) {
            gameState.factionMyDialogNeedsRefresh = false
            if (stage != null) rebuild()
        }
    }

    /**
     * Returns silently when the dialog is not attached to a stage, because the child dialog needs
     * one to show on.
     */
    private fun showInfoDialog(fid: Int) {
        val st = stage ?: return
        val dialog = ClosableDialog("Информация", skin)
        val content = dialog.contentTable
        val lore = Label(factionLore(fid), skin).apply { setColor(Color(0.85f, 0.86f, 0.88f, 1f)); setWrap(true); setAlignment(Align.topLeft) }
        content.add(lore).width(420f).pad(8f)
        dialog.show(st)
    }

    /**
     * Adds one button per id, in list order; a click hides the picker before running onPick. An
     * empty list would show an empty dialog, so both callers check for emptiness first.
     */
    fun showPickFactionDialog(title: String, factionIds: List<Int>, onPick: (Int) -> Unit) {
        val st = stage ?: return
        val dialog = ClosableDialog(title, skin)
        val content = Table(skin)
        factionIds.forEach { id ->
            val name = FactionUi.name(id)
            content.add(gridBtn(name) { dialog.hide(); onPick(id) }).width(220f).pad(6f).row()
        }
        dialog.contentTable.add(content).pad(8f)
        dialog.show(st)
    }

    /**
     * Runs the action only for the faction leader or a deputy; it does nothing at all when there
     * is no hero.
     */
    private fun canManageWar(action: () -> Unit) {
        val h = gameState.hero ?: return
        if (!h.factionIsLeader && !gameState.factionMyIsDeputy) {
            hud.showMessage(tr("Только глава или заместитель"))
            return
        }
        action()
    }

    /**
     * The old texture is disposed before a new one can be loaded. If there is no hero, root is
     * left empty and pack is not called.
     */
    private fun rebuild() {
        root.clearChildren()
        chevTex?.dispose(); chevTex = null
        root.top().left()
        val hero = gameState.hero ?: return
        val fid = hero.factionId
        // A faction id of zero or below means the hero has no faction, so only a notice is shown.
        if (fid <= 0) {
            root.add(Label(tr("Вы не состоите в группировке."), skin).apply {
                setColor(Color.LIGHT_GRAY)
                setWrap(true)
                setAlignment(Align.topLeft)
            }).width(520f).row()
            pack(); return
        }

        // ── Header: название · лидер · числа ──
        val headerBlock = Table(skin)
        val left = Table(skin)
        left.top().left()
        left.add(Label("Клан: ${FactionUi.name(fid)}", skin).apply { setColor(Color(0.92f, 0.94f, 1f, 1f)) }).left().row()
        val leadNm = gameState.factionMyLeaderName
        // A blank leader name is shown as a dash.
        left.add(Label("Глава: ${leadNm.ifBlank { "—" }}", skin).apply { setColor(Color(0.82f, 0.84f, 0.88f, 1f)); setFontScale(0.92f) }).left().row()
        val mc = gameState.factionMyMemberCount; val mx = gameState.factionMyMaxMembers
        left.add(Label("Состав: $mc/$mx", skin).apply { setColor(Color(0.78f, 0.80f, 0.84f, 1f)); setFontScale(0.90f) }).left().row()
        headerBlock.add(left).expandX().fillX().left().top()
        val chevPath = FactionUi.chevronPath(fid)
        // The existence check avoids a load attempt for missing files. The catch and the else
        // branch both fall back to the faction name in the same 72×72 slot, so the header layout
        // stays the same either way.
        if (chevPath.isNotEmpty() && Gdx.files.internal(chevPath).exists()) {
            try {
                // A new texture is created on every rebuild with a chevron and released on the next rebuild or removal.
                val tex = Texture(Gdx.files.internal(chevPath))
                chevTex = tex
                val band = Image(TextureRegionDrawable(TextureRegion(tex))).apply { setScaling(Scaling.fit) }
                headerBlock.add(band).size(72f, 72f).top().right()
            } catch (e: Exception) { headerBlock.add(Label(FactionUi.name(fid), skin).apply { setColor(Color(0.75f, 0.78f, 0.85f, 1f)); setFontScale(0.75f) }).size(72f, 72f).top().right() }
        } else {
            headerBlock.add(Label(FactionUi.name(fid), skin).apply { setColor(Color(0.75f, 0.78f, 0.85f, 1f)); setFontScale(0.75f) }).size(72f, 72f).top().right()
        }
        root.add(headerBlock).growX().padBottom(6f).row()

        // ── Таблица участников (с прокруткой) ──
        val memTbl = Table(skin)
        memTbl.top().left()
        // Eight widths for the eight header cells. oneMemberRow hard-codes the same widths and
        // adds exactly eight cells per row, so both places must be changed together.
        val colWidths = floatArrayOf(28f, 136f, 30f, 92f, 142f, 44f, 44f, 30f)
        addHeaderCell(memTbl, "№", colWidths[0])
        addHeaderCell(memTbl, "Имя", colWidths[1])
        addHeaderCell(memTbl, "Ур.", colWidths[2])
        addHeaderCell(memTbl, "Звание", colWidths[3])
        addHeaderCell(memTbl, "Статус", colWidths[4])
        addHeaderCell(memTbl, "↑", colWidths[5])
        addHeaderCell(memTbl, "↓", colWidths[6])
        addHeaderCell(memTbl, "", colWidths[7])
        memTbl.row()

        val leadTr = leadNm.trim()
        val st = stage
        // Detailed lines take priority; blank and whitespace-only lines are dropped, so "a\n\n b "
        // becomes ["a", "b"].
        val detailLines = gameState.factionMyMembersDetailLines.split('\n').map { it.trim() }.filter { it.isNotEmpty() }
        // Fallback when no detail lines exist: names only, shown as offline with lastMs 0, no rank
        // arrows and a null rank slot.
        if (detailLines.isEmpty()) {
            gameState.factionMyMembersCsv.split(',').map { it.trim() }.filter { it.isNotEmpty() }.forEachIndexed { idx, nm ->
                oneMemberRow(memTbl, skin, idx + 1, nm, "—", "—", false, 0L, hero, false, false, leadTr, null, st)
            }
        } else {
            detailLines.forEachIndexed { idx, line ->
                val ent = parseFactionMemberDetailLine(line)
                val nm = ent?.name?.takeIf { it.isNotBlank() } ?: "—"
                val lvl = ent?.level?.takeIf { it.isNotBlank() } ?: "—"
                val rk = ent?.rank?.takeIf { it.isNotBlank() } ?: "—"
                val on = ent?.online == true
                val lst = ent?.lastOnlineMs ?: 0L
                // Up and down flags are worked out per member from the faction, rank slot and
                // leader name, then passed on to the rank chips.
                val (up, dn) = FactionRankUi.rankArrowFlags(fid, ent?.rankSlot, nm, leadTr)
                oneMemberRow(memTbl, skin, idx + 1, nm, lvl, rk, on, lst, hero, up, dn, leadTr, ent?.rankSlot, st)
            }
        }

        // Horizontal scrolling is disabled and vertical scrolling kept, inside a fixed 300-pixel
        // height.
        val scroll = ScrollPane(memTbl, skin).apply {
            setFadeScrollBars(false); setScrollingDisabled(true, false); setCancelTouchFocus(false); setFlickScroll(true)
        }
        root.add(scroll).width(620f).height(300f).padBottom(8f).row()

        // ── Предложение мира ──
        val offerFrom = gameState.factionPeaceOfferFromFactionId
        // The offer banner appears only for the leader or a deputy, and only when offerFrom is
        // positive. Accepting sends an end-war request, then refreshes both the details and the
        // faction list.
        if ((hero.factionIsLeader || gameState.factionMyIsDeputy) && offerFrom > 0) {
            val offerTbl = Table(skin)
            offerTbl.setBackground(DrawUtils.generateDrawableColor(Color(0.16f, 0.22f, 0.14f, 0.92f)))
            offerTbl.pad(8f)
            offerTbl.add(Label("Группировка «${FactionUi.name(offerFrom)}» предлагает мир", skin).apply { setColor(Color(0.88f, 0.93f, 0.75f, 1f)); setWrap(true); setFontScale(0.88f) }).width(380f).left().expandX()
            offerTbl.add(gridBtn(tr("Согласиться")) { gameState.connection.send(FactionEndWarRequestBin(offerFrom)); gameState.connection.send(FactionMyDetailsRequestBin()); gameState.connection.send(FactionListRequestBin()) }).padLeft(8f)
            root.add(offerTbl).growX().padBottom(10f).row()
        }

        // ── Кнопки действий ──
        val warSet = gameState.factionMyWarsCsv.split(',').map { it.trim() }.mapNotNull { it.toIntOrNull() }.toSet()
        // Candidate faction ids are 1 to 5 without the hero's own; with fid 3 that gives [1, 2, 4,
        // 5]. War targets are the ones not in warSet, truce targets the ones in it.
        val others = (1..5).filter { it != fid }
        val btnGrid = Table(skin)

        btnGrid.add(gridBtn("Информация") { showInfoDialog(fid) }).width(200f).pad(4f)
        // Empty labels fill the unused cells so the three-column grid stays aligned.
        btnGrid.add(Label("", skin)).width(200f).pad(4f)
        btnGrid.add(gridBtn("Начать войну") { canManageWar {
            val cand = others.filter { it !in warSet }
            if (cand.isEmpty()) hud.showMessage(tr("Нет группировок для объявления войны"))
            else showPickFactionDialog("Объявить войну", cand) { gameState.connection.send(FactionDeclareWarRequestBin(it)); gameState.connection.send(FactionMyDetailsRequestBin()) }
        } }).width(200f).pad(4f)
        btnGrid.row()

        btnGrid.add(Label("", skin)).width(200f).pad(4f)
        btnGrid.add(Label("", skin)).width(200f).pad(4f)
        btnGrid.add(gridBtn("Предложить перемирие") { canManageWar {
            val active = others.filter { it in warSet }
            if (active.isEmpty()) hud.showMessage(tr("Нет активных войн"))
            else showPickFactionDialog("Предложить перемирие", active) { gameState.connection.send(FactionEndWarRequestBin(it)); gameState.connection.send(FactionMyDetailsRequestBin()) }
        } }).width(200f).pad(4f)
        btnGrid.row()

        // The leader gets no Leave button. For anyone else, leaving sends the request and closes
        // the dialog at once, with no confirmation.
        if (!hero.factionIsLeader) {
            btnGrid.add(gridBtn("Выйти") { gameState.connection.send(FactionLeaveRequestBin()); hide() }).width(200f).pad(4f)
        } else {
            btnGrid.add(Label("", skin)).width(200f).pad(4f)
        }
        btnGrid.add(Label("", skin)).width(200f).pad(4f)
        btnGrid.add(Label("", skin)).width(200f).pad(4f)

        root.add(btnGrid).left().row()

        pack()
    }

    private fun addHeaderCell(tbl: Table, txt: String, w: Float) {
        tbl.add(Label(txt, skin).apply { setColor(Color(0.55f, 0.58f, 0.65f, 1f)); setFontScale(0.78f) }).width(w).left().padBottom(2f)
    }

    /**
     * The click sound plays before the callback runs.
     */
    private fun gridBtn(text: String, onClick: () -> Unit): TextButton = TextButton(text, skin).apply {
        addListener(object : ClickListener() {
            override fun clicked(event: InputEvent, x: Float, y: Float) { Sounds.playClick(); onClick() }
        })
    }

    /**
     * Adds exactly eight cells and then ends the row, matching the header columns built in
     * rebuild.
     */
    private fun oneMemberRow(t: Table, skin: Skin, idx: Int, nm: String, lvl: String, rk: String, online: Boolean, lastMs: Long,
            hero: Hero, up: Boolean, dn: Boolean, leadNm: String, rankSlot: String?, st: Stage?) {
        val dimC = Color(0.65f, 0.66f, 0.70f, 1f); val mainC = Color(0.88f, 0.89f, 0.92f, 1f)
        val dullC = Color(0.72f, 0.73f, 0.76f, 1f); val statuC = if (online) Color(0.45f, 0.85f, 0.50f, 1f) else Color(0.60f, 0.60f, 0.60f, 1f)
        // Online members read "В сети"; otherwise the relative time is built from lastMs, which is
        // 0 when unknown.
        val statusTxt = if (online) "В сети" else RelativeTimeRu.wasOnlineAgo(lastMs)

        val numLbl = Label("$idx", skin).apply { setColor(dimC); setFontScale(0.82f) }
        t.add(numLbl).width(28f).left()
        t.add(Label(nm, skin).apply { setColor(mainC); setFontScale(0.86f) }).width(136f).left()
        t.add(Label(lvl, skin).apply { setColor(dullC); setFontScale(0.82f) }).width(30f).left()
        t.add(Label(rk, skin).apply { setColor(dullC); setFontScale(0.82f) }).width(92f).left()
        t.add(Label(statusTxt, skin).apply { setColor(statuC); setFontScale(0.76f) }).width(142f).left()

        // A member counts as leader if the name matches the leader name ignoring case, the rank
        // slot is "L", or the trimmed, lowercased rank is one of the listed titles. Such rows get
        // no rank chips and no kick button.
        val isLeader = nm.equals(leadNm, true) || rankSlot == "L" || rk.trim().lowercase() in listOf("глава", "проповедник", "атаман", "генерал", "лидер")
        // Only the faction leader gets rank chips, which send +1 or −1 for that member name
        // followed by a details refresh. Deputies get blank cells here even though they can kick.
        if (hero.factionIsLeader && !isLeader) {
            t.add(FactionRankAdjustChip.build(skin, true, up) { Sounds.playClick(); gameState.connection.send(FactionChangeMemberRankRequestBin(nm, 1)); gameState.connection.send(FactionMyDetailsRequestBin()) }).size(44f, 44f).padRight(1f)
            t.add(FactionRankAdjustChip.build(skin, false, dn) { Sounds.playClick(); gameState.connection.send(FactionChangeMemberRankRequestBin(nm, -1)); gameState.connection.send(FactionMyDetailsRequestBin()) }).size(44f, 44f).padRight(1f)
        } else { t.add(Label("", skin)).width(44f); t.add(Label("", skin)).width(44f) }

        // The kick cell is blank for members who are neither leader nor deputy, and on leader
        // rows; otherwise an "x" button asks for confirmation first.
        if ((!hero.factionIsLeader && !gameState.factionMyIsDeputy) || isLeader) {
            t.add(Label("", skin)).width(28f)
        } else {
            t.add(TextButton("x", skin).apply { addListener(object : ClickListener() {
                override fun clicked(event: InputEvent, x: Float, y: Float) { Sounds.playClick()
                    // st is the stage captured when rebuild ran. If it was null then, the click
                    // only plays the sound.
                    val ms = st ?: return
                    ConfirmDialog("Подтверждение", "Точно выгнать $nm ?", skin) { if (it) { gameState.connection.send(FactionKickMemberRequestBin(nm)); gameState.connection.send(FactionMyDetailsRequestBin()) } }.show(ms)
                }
            }) }).width(28f)
        }
        t.row()
    }

    /**
     * Lore exists for ids 1 to 5, the same range used for war candidates; any other id gets the
     * fallback text.
     */
    private fun factionLore(fid: Int): String = when (fid) {
        1 -> "«Вольные» — те, кто не признаёт чужих запретов: поле, ствол и право выбирать свой путь."
        2 -> "«Горизонт» — группировка, ориентированная на расширение зоны влияния и взаимопомощь в поле."
        3 -> "«Наёмники» — объединение прагматиков: контракт, риск и награда без лишних иллюзий."
        4 -> "«Инквизиция» — жёсткий порядок и единая воля: Зона очищается от угроз по их меркам."
        5 -> "«Бандиты» — те, кто берёт своё силой: свой закон, свои дороги и никаких оправданий."
        else -> "Нет описания."
    }
}
