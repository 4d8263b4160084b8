/*
 * Builds a three-column NPC conversation window, with the player's stats on the left, the NPC's
 * text and numbered answers in the middle, and the NPC's name, portrait and role on the right.
 * openDialog reads the NPC's JSON dialog tree from ResourcesRepo into Dialog and Answer records
 * keyed by node name. refresh then renders the node named by currentDialog and hides any answer
 * whose filter string fails passesFilter, which checks the hero's quests, items, level, map and
 * base ownership. Clicking an answer passes its action string to decodeAction. That method unwraps
 * nested forms such as goto(...) or startQuest(...), may send a server request, and then either
 * moves currentDialog and re-renders, or hides the window and calls one of the constructor's open
 * callbacks. Server replies reach the UI only through gameState.contextCall.
 */
package com.belvofen.pzocore.ui.dialogs

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.Stage
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane
import com.badlogic.gdx.scenes.scene2d.ui.Skin
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.scenes.scene2d.ui.TextButton
import com.badlogic.gdx.scenes.scene2d.ui.TextField
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.badlogic.gdx.utils.Align
import com.badlogic.gdx.utils.Scaling
import com.badlogic.gdx.utils.Timer
import com.belvofen.binco.BincoInterface
import com.belvofen.pzocore.entities.Hero
import com.belvofen.pzocore.game.FortSitesClient
import com.belvofen.pzocore.game.GameState
import com.belvofen.pzocore.localization.tr
import com.belvofen.pzocore.mapobjects.units.Npc
import com.belvofen.pzocore.mapobjects.units.Player
import com.belvofen.pzocore.repos.ResourcesRepo
import com.belvofen.pzocore.ui.ClosableDialog
import com.belvofen.pzocore.ui.hud.Hud
import com.belvofen.pzocore.utils.FactionUi
import com.belvofen.pzocore.utils.PlatformText
import com.belvofen.pzoprotocol.DonateBuyRequestBin
import com.belvofen.pzoprotocol.items.BuyItemResponseBin
import com.belvofen.pzoprotocol.quests.EndQuestResponseBin
import com.belvofen.pzoprotocol.quests.QuestRepeatability
import com.belvofen.pzoprotocol.quests.StartQuestResponseBin
import com.belvofen.pzoprotocol.rewards.TechRepairResponseBin
import com.belvofen.pzoresources.items.Impl
import com.belvofen.pzoresources.localization.GameLocale
import com.belvofen.pzoresources.localization.LocaleJson
import com.belvofen.pzoresources.localization.LocalizedText
import com.belvofen.pzoresources.quests.LyubechStashPrices

import java.util.ArrayList
import java.util.HashMap
import java.util.StringTokenizer

import kotlin.jvm.internal.Ref

/**
 * decodeAction invokes the constructor callbacks, mostly right after hide(). Every callback except
 * onOpenTrade defaults to a no-op, so an answer that opens a window the caller did not supply just
 * closes the dialog.
 */
public class NpcDialog(
    skin: Skin,
    val hud: Hud,
    val gameState: GameState,
    val onOpenTrade: (typeNpc: Int) -> Unit,
    val onOpenStash: (npcHash: Int) -> Unit = { _ -> },
    val onOpenRepaTrade: (typeNpc: Int) -> Unit = { _ -> },
    val onOpenArmorExchange: (scrapItemType: String) -> Unit = { _ -> },
    val onOpenWeaponExchange: (scrapItemType: String) -> Unit = { _ -> },
    val onOpenHalloweenShop: () -> Unit = { },
    val onOpenBarmanGoods: () -> Unit = { },
    val onOpenBarStashUpgrade: () -> Unit = { },
) : ClosableDialog("", skin) {

    // Maps node name to parsed Dialog. openDialog rebuilds it from scratch each time, and refresh
    // falls back to "root" when currentDialog names a node that is not here.
    var dialogs: HashMap<String, Dialog> = HashMap()
    private val textLabel: Label
    private val textScroll: ScrollPane
    // The node refresh shows. goto actions set it, and so do server replies, to names such as
    // "startQuest_12" or "techRepairArmor".
    var currentDialog: String = "root"
    // Stays empty until the first openDialog. refresh updates the side panels only when it is
    // non-empty, and the locale listener passes it back to updateSidePanels.
    private var currentNpcType: String = ""
    // Filled when an Input answer's Ok button is clicked, keyed by the answer's var name. {name}
    // actions in decodeAction read it, and setDText substitutes it into {name} placeholders.
    // Nothing here clears it, so values carry over between nodes and NPCs.
    private val inputValues: HashMap<String, String> = HashMap()
    private val playerNameHeader: Label
    private val playerLevelVal: Label
    private val playerFactionVal: Label
    private val npcNameHeader: Label
    private val npcRoleVal: Label
    private val playerPortrait: Image
    private val npcIconTable: Table
    private val answersTable: Table
    private val answersScroll: ScrollPane
    // Holds the texture of the current NPC's icon so openDialog can dispose it before loading the
    // next one.
    private var npcIconTexture: Texture? = null

    init {
        textLabel = StalkerDialogLayout.talkLabel(skin, " ")
        textScroll = ScrollPane(textLabel, skin).apply {
            setFadeScrollBars(false)
            setOverscroll(false, false)
            // Horizontal scrolling is disabled, so long NPC text can only scroll vertically inside
            // the 300 px area.
            setScrollingDisabled(true, false)
        }

        playerNameHeader = StalkerDialogLayout.nameHeader(skin, "—")
        npcNameHeader = StalkerDialogLayout.nameHeader(skin, "—")

        playerLevelVal = Label("1", skin, "chat").apply {
            StalkerDialogLayout.applySideFontScale(this, StalkerDialogLayout.SideFontKind.STAT_VALUE)
            setUserObject(StalkerDialogLayout.SideFontKind.STAT_VALUE)
        }
        playerFactionVal = Label(tr("Одиночка"), skin, "chat").apply {
            StalkerDialogLayout.applySideFontScale(this, StalkerDialogLayout.SideFontKind.STAT_VALUE)
            setUserObject(StalkerDialogLayout.SideFontKind.STAT_VALUE)
        }
        npcRoleVal = Label(tr("Сталкер"), skin, "chat").apply {
            StalkerDialogLayout.applySideFontScale(this, StalkerDialogLayout.SideFontKind.STAT_VALUE)
            setUserObject(StalkerDialogLayout.SideFontKind.STAT_VALUE)
        }

        playerPortrait = Image(Texture(Gdx.files.internal("ui/player_avatar.png"))).apply {
            setScaling(Scaling.fit)
        }
        npcIconTable = Table(skin).apply { defaults().align(Align.center) }

        answersTable = Table(skin).apply { left() }
        answersScroll = ScrollPane(answersTable, skin).apply {
            setFadeScrollBars(false)
            setOverscroll(false, false)
            setScrollingDisabled(true, false)
        }

        // Removes whatever the base dialog put in its content and button tables, so only the
        // custom three-column layout below is shown.
        contentTable.clearChildren()
        buttonTable.clearChildren()
        contentTable.pad(8f, 10f, 6f, 10f)
        buttonTable.pad(0f)
        titleLabel.setText("")
        titleTable.padTop(4f)

        // The centre column stacks the NPC text (300 px high), a separator and the answer list
        // (224 px high), and each scroll pane keeps its fixed height however much content it
        // holds.
        val centerBody = Table(skin).apply {
            defaults().top().left()
            add(textScroll).height(300f).growX().fillX().padBottom(6f).row()
            add(StalkerDialogLayout.horizontalSeparator(skin)).growX().padTop(0f).padBottom(8f)
                .padLeft(2f).padRight(2f).row()
            add(answersScroll).height(224f).growX().fillX()
        }
        val centerPanel = StalkerDialogLayout.centerPanel(skin, centerBody)

        val leftBody = buildPlayerSideBody()
        val rightBody = buildNpcSideBody()

        // The fixed parts add up to 376 px: two 178 px side columns plus two 2 px separators with
        // 4 px padding on each side. The centre panel grows into the rest and is never narrower
        // than 500 px.
        contentTable.add(StalkerDialogLayout.sideColumn(skin, leftBody))
            .width(178f).top()
        contentTable.add(StalkerDialogLayout.verticalSeparator(skin))
            .width(2f).growY().pad(0f, 4f, 0f, 4f)
        contentTable.add(centerPanel).minWidth(500f).grow().fill().height(572f)
        contentTable.add(StalkerDialogLayout.verticalSeparator(skin))
            .width(2f).growY().pad(0f, 4f, 0f, 4f)
        contentTable.add(StalkerDialogLayout.sideColumn(skin, rightBody))
            .width(178f).top()

        // Forces the content cell to at least 1032 px, so the window keeps its wide layout before
        // show() scales it down.
        getCell(contentTable).minWidth(1032f)
        isModal = false
        isMovable = false
        // scene2d only applies setScale to a group's children when transform is enabled, so the
        // scaling in show() depends on this line.
        setTransform(true)

        // When the game language changes while the window is visible and a tree is loaded, the
        // side panels and the current node are redrawn, so LocalizedText resolves in the new
        // language.
        GameLocale.addListener {
            if (isVisible && dialogs.isNotEmpty()) {
                updateSidePanels(currentNpcType)
                refresh()
            }
        }
    }

    // Builds the player column: name header, framed portrait, then level and faction rows, each
    // 164 px wide.
    private fun buildPlayerSideBody(): Table {
        val body = Table(skin).apply { defaults().top().center() }
        body.add(playerNameHeader).width(164f).padBottom(3f).row()
        body.add(StalkerDialogLayout.avatarFrame(skin, playerPortrait)).padBottom(4f).row()
        body.add(StalkerDialogLayout.statRow(skin, "уровень", playerLevelVal))
            .width(164f).padBottom(1f).row()
        body.add(StalkerDialogLayout.statRow(skin, "группировка", playerFactionVal))
            .width(164f).row()
        return body
    }

    // Builds the NPC column, which mirrors the player column but has only one stat row, for the
    // NPC's role.
    private fun buildNpcSideBody(): Table {
        val body = Table(skin).apply { defaults().top().center() }
        body.add(npcNameHeader).width(164f).padBottom(3f).row()
        body.add(StalkerDialogLayout.avatarFrame(skin, npcIconTable)).padBottom(4f).row()
        body.add(StalkerDialogLayout.statRow(skin, "группа", npcRoleVal))
            .width(164f).row()
        return body
    }

    // The player's name comes from the remote Player object matching hero.playerId and falls back
    // to "Сталкер" when it is missing or blank. With no hero, level shows 1 and faction shows
    // "Одиночка". The NPC's role reads "Торговец" only for types that isTraderNpc accepts.
    private fun updateSidePanels(typeNpc: String) {
        val player = gameState.hero?.let { hero ->
            gameState.remoteObjectProcessor.getObject(hero.playerId) as? Player
        }
        playerNameHeader.setText(player?.name?.takeIf { it.isNotBlank() } ?: "Сталкер")
        val lvl = gameState.hero?.level ?: 1
        playerLevelVal.setText(lvl.toString())
        val fName = gameState.hero?.let { FactionUi.name(it.factionId) } ?: ""
        playerFactionVal.setText(fName.ifBlank { "Одиночка" })

        // Имя NPC из его данных (поле name); если пусто — тип NPC.
        val npcData = ResourcesRepo.npcData[typeNpc]
        val displayName = npcData?.name?.takeIf { it.isNotBlank() } ?: typeNpc
        npcNameHeader.setText(displayName)
        npcRoleVal.setText(
            if (StalkerDialogLayout.isTraderNpc(typeNpc)) "Торговец" else "Сталкер",
        )
    }

    // pack() runs first so the preferred size is settled before showing. After super.show the
    // window is resized and scaled to fit the stage. Example: a 800x600 stage against 1072x680
    // gives ratios 0.746 and 0.882, so scale is 0.746, the scaled height is about 507.5, and the
    // position is x=0, y≈46.25.
    override fun show(stage: Stage?): com.badlogic.gdx.scenes.scene2d.ui.Dialog {
        pack()
        val shown = super.show(stage)
        StalkerDialogLayout.reapplySidePanelFonts(contentTable)
        if (stage != null) {
            val sw = stage.viewport.worldWidth
            val sh = stage.viewport.worldHeight
            val pw = prefWidth
            val ph = prefHeight
            // The scale never exceeds 1, so the window is never enlarged, and it stays at least
            // 0.01, so a tiny or zero-sized viewport cannot give a zero or negative scale.
            val scale = minOf(1f, minOf(sw / pw, sh / ph)).coerceAtLeast(0.01f)
            // With the origin at the bottom-left corner, scaling shrinks the window towards its
            // position, which the centring formula on the next lines assumes.
            setOrigin(0f, 0f)
            setSize(pw, ph)
            setScale(scale)
            setPosition((sw - pw * scale) / 2f, (sh - ph * scale) / 2f)
            StalkerDialogLayout.reapplySidePanelFonts(contentTable)
        }
        return shown
    }

    // The fixed preferred size, 1072x680, is what show() divides the viewport by to get the scale.
    override fun getPrefWidth(): Float = 1072f

    override fun getPrefHeight(): Float = 680f

    override fun closesOnStageTap(): Boolean = true

    override fun frameBodyPadH(): Float = 6f

    override fun frameBodyPadV(): Float = 6f

    // Resets the view to "root", clears the nodes of the previous NPC, refreshes the side panels,
    // swaps the portrait, then parses the NPC's "dialogs" object. If the NPC has no data or no
    // dialogs entry, the early returns inside the try leave openDialog before refresh runs.
    public fun openDialog(typeNpc: String) {
        currentDialog = "root"
        currentNpcType = typeNpc
        dialogs.clear()
        updateSidePanels(typeNpc)

        npcIconTable.clearChildren()
        // Disposes the previous NPC's texture before a new one is loaded, so the window holds at
        // most one NPC icon texture at a time.
        npcIconTexture?.dispose()
        npcIconTexture = null
        val iconPath = "npc/$typeNpc/icon.jpg"
        // A missing icon file and a texture that fails to load both lead to the same 72x72
        // "Нет\nданных" placeholder.
        if (Gdx.files.internal(iconPath).exists()) {
            try {
                val tex = Texture(Gdx.files.internal(iconPath))
                npcIconTexture = tex
                val img = Image(tex).apply {
                    setScaling(Scaling.fit)
                    setAlign(Align.center)
                }
                npcIconTable.add(img).size(72f, 72f)
            } catch (e: Exception) {
                npcIconTable.add(
                    StalkerDialogLayout.sidePlaceholderLabel(skin, "Нет\nданных"),
                ).size(72f, 72f).center()
            }
        } else {
            npcIconTable.add(
                StalkerDialogLayout.sidePlaceholderLabel(skin, "Нет\nданных"),
            ).size(72f, 72f).center()
        }

        try {
            val data = ResourcesRepo.npcData[typeNpc] ?: return
            // This local `dialogs` is the JSON object and hides the field of the same name. The
            // field is written as this.dialogs further down.
            val dialogs = data.dialogs ?: return

            for (key in dialogs.keys()) {
                val dialog = dialogs.getJSONObject(key)
                var text = LocaleJson.readLocalizedOpt(dialog, "text", " ")
                // When the text is blank in both languages it becomes a single space, so the label
                // never receives empty text.
                if (text.ru.isBlank() && text.en.isBlank()) text = LocalizedText(" ")
                val answers = dialog.getJSONArray("answers")
                val answersList = ArrayList<Answer>()
                val max = answers.length()
                for (i in 0 until max) {
                    val answer = answers.getJSONObject(i)
                    var action = ""
                    // Only the first key present is used, in the order action, goto, startQuest,
                    // endQuest. For example, {"goto":"trade"} becomes "goto(trade)" and
                    // {"startQuest":12} becomes "startQuest(12)".
                    if (answer.has("action")) action = answer.optString("action")
                    else if (answer.has("goto")) action = "goto(" + answer.getString("goto") + ")"
                    else if (answer.has("startQuest")) action =
                        "startQuest(" + answer.getInt("startQuest") + ")"
                    else if (answer.has("endQuest")) action =
                        "endQuest(" + answer.getInt("endQuest") + ")"

                    // Filter keys are also taken in order: filter, then with, then without. For
                    // example, "with":[3,7] becomes "withQuest(3)&&withQuest(7)". An empty array
                    // gives "", which passesFilter treats as passing.
                    var filter: String? = null
                    if (answer.has("filter")) filter = answer.optString("filter")
                    else if (answer.has("with")) {
                        val arr = answer.getJSONArray("with")
                        val parts = ArrayList<String>()
                        val len = arr.length()
                        for (j in 0 until len) parts.add("withQuest(" + arr.getInt(j) + ")")
                        filter = parts.joinToString("&&")
                    }
                    else if (answer.has("without")) {
                        val arr = answer.getJSONArray("without")
                        val parts = ArrayList<String>()
                        val len = arr.length()
                        for (j in 0 until len) parts.add("withoutQuest(" + arr.getInt(j) + ")")
                        filter = parts.joinToString("&&")
                    }

                    if (answer.has("text")) {
                        // Без действия: в root при наличии ветки quests — переход в неё;
                        // ответ «Пока» закрывает диалог, остальные такие ответы отбрасываются.
                        var textAction =
                            if (action.isBlank() && key == "root" && dialogs.has("quests")) "goto(quests)" else action
                        if (textAction.isBlank()) {
                            val shownText = LocaleJson.readLocalizedOpt(answer, "text", "")
                            textAction = if (LocaleJson.matchesAnyLanguage(shownText, "Пока.", "Пока", "Later.", "Later")) {
                                "close"
                            } else {
                                ""
                            }
                        }
                        // A text answer whose action is still blank at this point is not added, so
                        // a node can show fewer answers than its JSON lists.
                        if (textAction.isNotBlank()) {
                            val tText = LocaleJson.readLocalized(answer, "text")
                            answersList.add(Answer.Text(tText, textAction, filter))
                        }
                    }

                    // One JSON answer that has both "text" and "input" adds two entries. A missing
                    // "var" key makes getString throw, which ends the whole parse in the catch
                    // below.
                    if (answer.has("input")) {
                        val name = answer.getString("var")
                        val input = Answer.Input(name, action, filter)
                        if (input.action.isNotBlank()) answersList.add(input)
                    }
                }
                this.dialogs[key] = Dialog(text, answersList)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        refresh()
    }

    // A filter is a set of tokens joined by "&&", and every token must pass. With no hero, every
    // answer passes. Each run block returns false when its pattern does not match, so the next
    // branch is tried, while a matched token that fails returns false from the whole method.
    // Unknown tokens reach else and count as passing. Example:
    // "withQuest(5)&&playerLevelAtLeast(10)" for a level-8 hero who has quest 5 fails on the
    // second token.
    private fun passesFilter(filter: String?): Boolean {
        if (filter == null || filter.isBlank()) return true
        val hero = gameState.hero ?: return true
        val done = hero.oneTimeQuestsDone
        // Pieces are trimmed and empty ones dropped, so "a&& &&b" is checked the same way as
        // "a&&b".
        val tokens = filter.split("&&").map { it.trim() }.filter { it.isNotEmpty() }
        for (token in tokens) {
            when {
                run {
                    val m = Regex("^withQuest\\((\\d+)\\)$").find(token)
                    if (m != null) {
                        val id = m.groupValues[1].toInt()
                        if (!hero.quests.contains(id)) return false
                        true
                    } else false
                } -> Unit
                run {
                    // This token fails while the quest is in hero.quests. It also fails once the
                    // quest is in oneTimeQuestsDone, but only if the quest is one-time, so
                    // repeatable quests finished before still pass.
                    val m = Regex("^withoutQuest\\((\\d+)\\)$").find(token)
                    if (m != null) {
                        val id = m.groupValues[1].toInt()
                        if (hero.quests.contains(id)) return false
                        if (done.contains(id) && QuestRepeatability.isOneTimeQuest(id)) return false
                        true
                    } else false
                } -> Unit
                run {
                    // notDoneOnce and doneOnce look only at oneTimeQuestsDone and ignore
                    // repeatability.
                    val m = Regex("^notDoneOnce\\((\\d+)\\)$").find(token)
                    if (m != null) {
                        val id = m.groupValues[1].toInt()
                        if (done.contains(id)) return false
                        true
                    } else false
                } -> Unit
                run {
                    val m = Regex("^doneOnce\\((\\d+)\\)$").find(token)
                    if (m != null) {
                        val id = m.groupValues[1].toInt()
                        if (!done.contains(id)) return false
                        true
                    } else false
                } -> Unit
                run {
                    // Counts the item type across the bag, the equip array and every named slot.
                    // For example, itemAtLeast(medkit,3) with 2 in the bag and 1 equipped gives 3,
                    // which passes. The pattern allows no space after the comma.
                    val m = Regex("^itemAtLeast\\(([a-zA-Z0-9_-]+),(\\d+)\\)$").find(token)
                    if (m != null) {
                        val typeItem = m.groupValues[1]
                        val need = m.groupValues[2].toInt()
                        val have = heroItemTotalCount(hero, typeItem)
                        if (have < need) return false
                        true
                    } else false
                } -> Unit
                run {
                    if (Regex("^swampFortOwner$").find(token) == null) return@run false
                    // This check needs the hero's dialog target to be an Npc, with a fort mapped
                    // to its position and a UI entry for that fort. If any of these is missing,
                    // the filter fails. An owner id of 0 never matches.
                    val npc = gameState.hero?.targetDialogMapObject as? Npc ?: return false
                    val fid = FortSitesClient.fortIdForTrader(gameState.currentMapId, npc.x, npc.y)
                        ?: return false
                    val site = gameState.fortSiteUi[fid] ?: return false
                    val pf = gameState.playerFactionIdForSwampFortUi()
                    // Результат проверки владельца форта сразу завершает фильтр.
                    return site.ownerFactionId != 0 && site.ownerFactionId == pf
                } -> Unit
                run {
                    // Compares the current map id to the argument as an exact string.
                    val m = Regex("^onMap\\(([a-zA-Z0-9_-]+)\\)$").find(token) ?: return@run false
                    val mapId = m.groupValues[1]
                    if (gameState.currentMapId != mapId) return false
                    true
                } -> Unit
                run {
                    // Like swampFortOwner, the return here ends passesFilter with the ownership
                    // result, so tokens after it are never checked. A missing factory snapshot
                    // fails the filter.
                    if (Regex("^factoryBaseOwner$").find(token) == null) return@run false
                    val snap = gameState.factoryBaseUi ?: return false
                    val pf = gameState.playerFactionIdForSwampFortUi()
                    return snap.ownerFactionId != 0 && snap.ownerFactionId == pf
                } -> Unit
                token == "egerInspectDone" -> {
                    // Выставлены все три бита маски (0x01+0x02+0x04).
                    if (hero.egerInspectMask != 0x07) return false
                }
                token == "yusufMontanaDone" -> {
                    // Монтана уже ликвидирован.
                    if (!hero.yusufMontanaKillDone) return false
                }
                run {
                    // playerLevelAtLeast(n) passes when level >= n, and playerLevelBelow(n) passes
                    // when level < n. At level 10, playerLevelAtLeast(10) passes and
                    // playerLevelBelow(10) fails.
                    val m = Regex("^playerLevelAtLeast\\((\\d+)\\)$").find(token) ?: return@run false
                    val level = m.groupValues[1].toInt()
                    if (hero.level < level) return false
                    true
                } -> Unit
                run {
                    val m = Regex("^playerLevelBelow\\((\\d+)\\)$").find(token) ?: return@run false
                    val level = m.groupValues[1].toInt()
                    if (hero.level >= level) return false
                    true
                } -> Unit
                run {
                    // Fails while hero.bolotnikHerbNeed is 0 or negative. Otherwise the hero must
                    // carry at least that many items of the given type.
                    val m = Regex("^bolotnikHerbReady\\(([a-zA-Z0-9_-]+)\\)$").find(token) ?: return@run false
                    val type = m.groupValues[1]
                    val need = hero.bolotnikHerbNeed
                    if (need <= 0 || heroItemTotalCount(hero, type) < need) return false
                    true
                } -> Unit
                else -> Unit
            }
        }
        return true
    }

    // Adds up the count of every Impl whose template type matches, so a stack counts in full. Null
    // slots are skipped.
    private fun heroItemTotalCount(hero: Hero, typeItem: String): Int {
        var n = 0
        fun add(item: Impl?) {
            if (item != null && item.template.typeItem == typeItem) n += item.count
        }
        val inv = hero.inventory
        for (i in 0 until inv.items.size) add(inv.items[i])
        for (i in 0 until inv.equip.size) add(inv.equip[i])
        add(inv.gun)
        add(inv.gloves)
        add(inv.boots)
        add(inv.armor)
        add(inv.helmet)
        add(inv.artifact1)
        add(inv.artifact2)
        add(inv.artifact3)
        add(inv.artifact4)
        return n
    }

    // Rebuilds the middle column from currentDialog. If that node is missing, currentDialog is
    // reset to "root". If root is missing as well, the method returns with the answer table
    // already cleared and the old text still shown.
    private fun refresh() {
        if (currentNpcType.isNotEmpty()) updateSidePanels(currentNpcType)
        StalkerDialogLayout.reapplySidePanelFonts(contentTable)
        answersTable.clearChildren()
        val hero = gameState.hero
        @Suppress("UNUSED_VARIABLE") val quests = hero?.quests

        val dialog = dialogs[currentDialog] ?: run {
            currentDialog = "root"
            dialogs[currentDialog] ?: return
        }

        try {
            // The text is resolved for the current language, passed through PlatformText, and then
            // has its stash prices substituted. If any step throws, a single space is shown
            // instead.
            val resolved = PlatformText.resolve(dialog.text.resolve())
            val text = LyubechStashPrices.substitute(resolved)
            setDText(text, text.length > 40)
        } catch (e: Exception) {
            e.printStackTrace()
            setDText(" ", false)
        }

        // Without a skin, the text is shown but no answer rows are built.
        val sk = skin ?: return
        // Only Text answers that pass their filter are numbered, so the numbers stay consecutive
        // after filtering. For example, with three answers and the second hidden, the rows read 1
        // and 2.
        var answerIndex = 0
        for (rawAnswer in dialog.answers) {
            val filter = when (rawAnswer) {
                is Answer.Text -> rawAnswer.filter
                is Answer.Input -> rawAnswer.filter
            }
            if (!passesFilter(filter)) continue

            if (rawAnswer is Answer.Text) {
                answerIndex += 1
                val action = rawAnswer.action
                val row = StalkerDialogLayout.borderedAnswerRow(
                    sk,
                    answerIndex,
                    LyubechStashPrices.substitute(rawAnswer.text.resolve()),
                ) { decodeAction(action) }
                answersTable.add(row).growX().padBottom(5f).row()
            }

            if (rawAnswer is Answer.Input) {
                val answer = rawAnswer
                // The field and its Ok button share one row. A click stores the field text under
                // the answer's name before running the action, so the action can read it back as
                // {name}.
                val field = TextField("", sk).apply { name = answer.name }
                val button = TextButton("Ok", sk).apply {
                    addListener(object : ClickListener() {
                        override fun clicked(event: InputEvent, x: Float, y: Float) {
                            inputValues[answer.name] = field.text
                            decodeAction(answer.action)
                            super.clicked(event, x, y)
                        }
                    })
                }
                answersTable.add(field).left()
                answersTable.add(button).left().row()
            }
        }
        // Packing and laying out again lets the scroll pane pick up the new height of the answer
        // list.
        answersTable.pack()
        answersScroll.layout()
    }

    // Actions nest. An outer form such as goto(X) sends X back into decodeAction with a callback,
    // and X is then another command, a {var} read from inputValues, or plain text that reaches
    // else and is handed to the callback. Example: goto(quests) ends with callback("quests"),
    // which sets currentDialog and refreshes. Patterns are tried top to bottom. A `?.let` branch
    // is taken when its let returns Unit and skipped when the match is null.
    fun decodeAction(data: String, callback: ((String) -> Unit)? = null) {
        when {
            Regex("^newGroup\\((.*)\\)$").find(data)?.let { m ->
                decodeAction(m.groupValues[1]) { str -> newGroup(str, callback) }
            } != null -> return

            Regex("^close$").find(data) != null -> {
                hide()
                return
            }

            Regex("^goto\\((.*)\\)$").find(data)?.let { m ->
                decodeAction(m.groupValues[1]) { str ->
                    currentDialog = str
                    refresh()
                }
            } != null -> return

            // Buys the item type from the dialog target. The shared lastDonateBuyAtMs check drops
            // clicks less than 1200 ms after the previous purchase: clicks at t=1000 and t=2100
            // are 1100 ms apart, so the second is ignored. A BuyItemResponseBin reply redraws the
            // node.
            Regex("^redeemCoupon\\((.*)\\)$").find(data)?.let { m ->
                decodeAction(m.groupValues[1]) { itemType ->
                    val hero = gameState.hero ?: return@decodeAction
                    val npc = hero.targetDialogMapObject ?: return@decodeAction
                    val now = System.currentTimeMillis()
                    if (now - lastDonateBuyAtMs < 1200) return@decodeAction
                    lastDonateBuyAtMs = now
                    hero.buyItem(npc.id, itemType, 0) { response ->
                        if (response is BuyItemResponseBin) {
                            gameState.contextCall { refresh() }
                        }
                    }
                }
            } != null -> return

            /** Открыть окно товаров бармена. */
            Regex("^openBarmanGoods$").find(data) != null -> {
                hide()
                onOpenBarmanGoods()
                return
            }

            /** Бармен: купить жетон. */
            Regex("^buyBarmanToken\\((.*)\\)$").find(data)?.let { m ->
                decodeAction(m.groupValues[1]) { itemType ->
                    val hero = gameState.hero ?: return@decodeAction
                    val npc = hero.targetDialogMapObject ?: return@decodeAction
                    val now = System.currentTimeMillis()
                    if (now - lastDonateBuyAtMs < 1200) return@decodeAction
                    lastDonateBuyAtMs = now
                    hero.buyItem(npc.id, itemType, 0) { response ->
                        if (response is BuyItemResponseBin) {
                            gameState.contextCall { refresh() }
                        }
                    }
                }
            } != null -> return

            /** Бармен: купить контейнер (item_container_art_3). */
            Regex("^buyBarmanContainer$").find(data) != null -> {
                val hero = gameState.hero ?: return
                val npc = hero.targetDialogMapObject ?: return
                val now = System.currentTimeMillis()
                if (now - lastDonateBuyAtMs < 1200) return
                lastDonateBuyAtMs = now
                hero.buyItem(npc.id, "item_container_art_3", 0) { response ->
                    if (response !is BuyItemResponseBin) return@buyItem
                    gameState.contextCall { refresh() }
                }
            }

            // The inner value must be an integer. hide() runs before the conversion, so a bad
            // value closes the window and then throws.
            Regex("^openShop\\((.*)\\)$").find(data)?.let { m ->
                decodeAction(m.groupValues[1]) { str ->
                    hide()
                    onOpenTrade(str.toInt())
                }
            } != null -> return

            Regex("^openRepaShop\\((.*)\\)$").find(data)?.let { m ->
                decodeAction(m.groupValues[1]) { str ->
                    hide()
                    onOpenRepaTrade(str.toInt())
                }
            } != null -> return

            Regex("^openExchangeShop\\((.*)\\)$").find(data)?.let { m ->
                decodeAction(m.groupValues[1]) { scrap ->
                    hide()
                    onOpenArmorExchange(scrap)
                }
            } != null -> return

            // The timestamp is updated only when a request is actually sent, so a click refused
            // for lack of funds does not start the 1200 ms cooldown. Nothing is redrawn here after
            // sending.
            Regex("^buyDonateItem\\((.*)\\)$").find(data)?.let { m ->
                decodeAction(m.groupValues[1]) { typeItem ->
                    val now = System.currentTimeMillis()
                    val h = gameState.hero ?: return@decodeAction
                    if (now - lastDonateBuyAtMs < 1200) return@decodeAction
                    if (h.donatMoney < 1) hud.showMessage(tr("Недостаточно аномалитов"))
                    else {
                        lastDonateBuyAtMs = now
                        gameState.connection.send(DonateBuyRequestBin("item", typeItem))
                    }
                }
            } != null -> return

            Regex("^openWeaponExchangeShop\\((.*)\\)$").find(data)?.let { m ->
                decodeAction(m.groupValues[1]) { scrap ->
                    hide()
                    onOpenWeaponExchange(scrap)
                }
            } != null -> return

            /** Сначала запрашиваем у сервера `/hwstate`, и только потом открываем окно. */
            Regex("^openHalloweenShop\\(\\)$").find(data) != null -> {
                val h = gameState.hero
                if (h == null) {
                    hide()
                    onOpenHalloweenShop()
                } else {
                    // Ждём ответ сервера, потом открываем окно.
                    val responded = Ref.BooleanRef()
                    // The shared flag lets the 2 s timer skip opening the shop once the server's
                    // state listener has fired.
                    val listener: (Any?) -> Unit = {
                        responded.element = true
                        gameState.contextCall {
                            hide()
                            onOpenHalloweenShop()
                        }
                    }
                    gameState.halloweenStateListener = listener
                    h.sendBesideMessage("/hwstate")
                    // Если сервер не ответил за 2 с — открываем окно без состояния.
                    Timer.schedule(object : Timer.Task() {
                        override fun run() {
                            if (responded.element) return
                            responded.element = true
                            hide()
                            onOpenHalloweenShop()
                        }
                    }, 2f)
                }
            }

            /** Открывает окно тайника. */
            Regex("^openStash\\((.*)\\)$").find(data)?.let { m ->
                decodeAction(m.groupValues[1]) { hashStr ->
                    hide()
                    onOpenStash(hashStr.toInt())
                }
            } != null -> return

            /** Открывает окно улучшения тайника бара. */
            Regex("^openBarStashUpgrade\\(\\)$").find(data) != null -> {
                hide()
                onOpenBarStashUpgrade()
                return
            }

            /** Закрываем диалог и открываем выбор патронов-награды. */
            Regex("^openAmmoPicker\\((.*)\\)$").find(data)?.let { m ->
                decodeAction(m.groupValues[1]) { transferId ->
                    hide()
                    hud.openAmmoRewardPicker(transferId)
                }
            } != null -> return

            // The reply selects the next node. For example, startQuest(12) moves to
            // "startQuest_12" on success or "questAlreadyExist_12" if the quest is already taken.
            // If that node does not exist, refresh falls back to root. Any outer callback then
            // receives the same node name.
            Regex("^startQuest\\((.*)\\)$").find(data)?.let { m ->
                decodeAction(m.groupValues[1]) { str ->
                    startQuest(str.toInt()) { dialogId ->
                        currentDialog = dialogId
                        refresh()
                        callback?.invoke(dialogId)
                    }
                }
            } != null -> return

            // Same as startQuest, but with the nodes "endQuest_12", "noNeededItems_12" or
            // "noStashSlots_12".
            Regex("^endQuest\\((.*)\\)$").find(data)?.let { m ->
                decodeAction(m.groupValues[1]) { str ->
                    endQuest(str.toInt()) { dialogId ->
                        currentDialog = dialogId
                        refresh()
                        callback?.invoke(dialogId)
                    }
                }
            } != null -> return

            // After the server replies, the dialog moves to the node that has the same name as the
            // action.
            Regex("^techRepairWeapon$").find(data) != null -> {
                techRepair(false) { str ->
                    currentDialog = str
                    refresh()
                    callback?.invoke(str)
                }
                return
            }

            Regex("^techRepairArmor$").find(data) != null -> {
                techRepair(true) { str ->
                    currentDialog = str
                    refresh()
                    callback?.invoke(str)
                }
                return
            }

            // A {name} reference resolves only when a callback is waiting for it, so on its own it
            // does nothing. A name that was never entered resolves to "".
            Regex("^\\{(.*)\\}$").find(data)?.let { m ->
                if (callback != null) {
                    val value = inputValues[m.groupValues[1]] ?: ""
                    callback(value)
                }
            } != null -> return

            else -> callback?.invoke(data)
        }
    }

    // Sends the quest start and maps each known reply to a node name, passing it to the callback
    // through contextCall. Other replies, or a missing hero, leave the dialog unchanged.
    private fun startQuest(id: Int, callback: ((String) -> Unit)?) {
        val h = gameState.hero ?: return
        h.beginQuest(id) { response ->
            if (response is StartQuestResponseBin) {
                when (response) {
                    StartQuestResponseBin.SUCCESS -> {
                        gameState.contextCall { callback?.invoke("startQuest_$id") }
                    }
                    StartQuestResponseBin.QUEST_ALREADY_EXIST -> {
                        gameState.contextCall { callback?.invoke("questAlreadyExist_$id") }
                    }
                    StartQuestResponseBin.CANT_TAKE -> {
                        gameState.contextCall { callback?.invoke("cantTake_$id") }
                    }
                    StartQuestResponseBin.ON_COOLDOWN -> {
                        gameState.contextCall { callback?.invoke("questCooldown_$id") }
                    }
                    else -> {
                    }
                }
            }
        }
    }

    // Works like startQuest for finishing a quest. Reply values not listed here are ignored.
    private fun endQuest(id: Int, callback: ((String) -> Unit)?) {
        val h = gameState.hero ?: return
        h.endQuest(id) { response ->
            if (response is EndQuestResponseBin) {
                when (response) {
                    EndQuestResponseBin.SUCCESS -> {
                        gameState.contextCall { callback?.invoke("endQuest_$id") }
                    }
                    EndQuestResponseBin.NO_NEEDED_ITEMS -> {
                        gameState.contextCall { callback?.invoke("noNeededItems_$id") }
                    }
                    EndQuestResponseBin.NO_STASH_SLOTS -> {
                        gameState.contextCall { callback?.invoke("noStashSlots_$id") }
                    }
                    else -> {
                    }
                }
            }
        }
    }

    // The callback receives the requested name whatever the reply contains.
    private fun newGroup(name: String, callback: ((String) -> Unit)?) {
        val h = gameState.hero ?: return
        h.newClan(name) { _ -> callback?.invoke(name) }
    }

    // Any TechRepairResponseBin reply, whatever its value, hands back the name matching the kind
    // of repair requested.
    private fun techRepair(isArmor: Boolean, callback: ((String) -> Unit)?) {
        val h = gameState.hero ?: return
        val responseCallback: (BincoInterface) -> Unit = { response ->
            if (response is TechRepairResponseBin) {
                gameState.contextCall {
                    callback?.invoke(if (isArmor) "techRepairArmor" else "techRepairWeapon")
                }
            }
        }
        if (isArmor) h.techRepairArmor(responseCallback) else h.techRepairWeapon(responseCallback)
    }

    // Collapses runs of two or more spaces, removes newlines, then replaces each {key} with the
    // stored input. For example, "Hi,  {nick}\n!" with nick=Ivan becomes "Hi, Ivan!".
    // escapeReplacement keeps $ and \ in player input literal. Blank results, and label failures,
    // show a single space.
    private fun setDText(text: String?, formatText: Boolean) {
        var fixedText = text?.replace(Regex("([ ]{2,})"), " ")?.replace("\n", "")

        for ((key, value) in inputValues) {
            fixedText = fixedText?.replace(Regex("\\{$key\\}"), Regex.escapeReplacement(value))
        }

        var txt = fixedText
        if (txt.isNullOrBlank()) txt = " "

        try {
            textLabel.setText(txt)
            textLabel.pack()
        } catch (e: Exception) {
            e.printStackTrace()
            textLabel.setText(" ")
            textLabel.pack()
        }
    }

    private fun hyphenation(str: StringTokenizer, dlina: Int): String {
        val result = StringBuilder()
        outer@ while (true) {
            var stringLength = 0
            while (str.hasMoreTokens()) {
                val st1 = str.nextToken()
                if (stringLength > dlina && st1 == " ") {
                    result.append("\n")
                    continue@outer
                }
                stringLength += st1.length
                result.append(st1)
            }
            return result.toString()
        }
    }

    @Suppress("UNUSED_PARAMETER")
    private fun parseFilters(data: String): Boolean {
        return true
    }

    // One node of the conversation: its text and its answers in JSON order.
    data class Dialog(
        val text: LocalizedText,
        val answers: ArrayList<Answer>,
    )

    // A Text answer becomes a numbered row and an Input answer becomes a text field with an Ok
    // button. A null filter always passes.
    sealed class Answer {
        class Text(val text: LocalizedText, val action: String, val filter: String? = null) : Answer()
        class Input(val name: String, val action: String, val filter: String? = null) : Answer()
    }

    // The shared throttle for every purchase action. It starts at 0, so the first purchase is
    // never blocked.
    private var lastDonateBuyAtMs: Long = 0L
}
