/*
 * Builds and runs an in-game chat window with four channel tabs, a scrolling message feed and a
 * text input with a send button. Chat history and per-channel flags live in GameState, and the
 * dialog only reads snapshots of it. Each frame, act rebuilds the feed when the open channel's UI
 * dirty flag is set, then clears that flag and the channel's unread marker. Choosing a tab records
 * the open channel in GameState, requests that channel's history where it has such a request, and
 * refocuses the input. Sending cleans the typed text and routes it through the hero's send method
 * for the active channel, while show and hide keep GameState's visibility and open-channel fields
 * in step with the window.
 */
package com.belvofen.pzocore.ui.dialogs

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.TextureRegion
import com.badlogic.gdx.scenes.scene2d.Action
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.Stage
import com.badlogic.gdx.scenes.scene2d.Touchable
import com.badlogic.gdx.scenes.scene2d.ui.Dialog
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane
import com.badlogic.gdx.scenes.scene2d.ui.Skin
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.scenes.scene2d.ui.TextField
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable
import com.badlogic.gdx.utils.Align
import com.badlogic.gdx.utils.Scaling
import com.belvofen.pzocore.game.GameState
import com.belvofen.pzocore.mapobjects.units.Player
import com.belvofen.pzocore.ui.ClosableDialog
import com.belvofen.pzocore.utils.DrawUtils
import com.belvofen.pzocore.utils.MobileTextInputFix
import com.belvofen.pzocore.utils.NicknameColors
import com.belvofen.pzoprotocol.faction.FactionChatHistoryRequestBin

class ChatDialog(
    private val gameState: GameState,
    skin: Skin,
    private val onWriteMessage: () -> Unit,
    private val onNickClick: (String) -> Unit = {},
) :
    ClosableDialog("", skin) {

    // Every texture is loaded from internal assets when the dialog is constructed, so each
    // ChatDialog instance holds its own copies.
    private val bgTex = tex("ui/chat/window_bg.png")
    private val closeTex = tex("ui/chat/close.png")
    private val closePressedTex = tex("ui/chat/close_pressed.png")
    private val sendTex = tex("ui/chat/send.png")
    private val sendPressedTex = tex("ui/chat/send_pressed.png")
    private val tabSoonTex = tex("ui/chat/tab_soon.png")

    // Each channel has a small dot texture that marks unread messages on its tab.
    private val dotTex = mapOf(
        GameState.ChatChannel.GLOBAL to tex("ui/chat/dot_green.png"),
        GameState.ChatChannel.LOCAL to tex("ui/chat/dot_yellow.png"),
        GameState.ChatChannel.FACTION to tex("ui/chat/dot_blue.png"),
        GameState.ChatChannel.SQUAD to tex("ui/chat/dot_red.png"),
    )

    private val tabNormalTex = mapOf(
        GameState.ChatChannel.GLOBAL to tex("ui/chat/tab_global.png"),
        GameState.ChatChannel.LOCAL to tex("ui/chat/tab_local.png"),
        GameState.ChatChannel.FACTION to tex("ui/chat/tab_faction.png"),
        GameState.ChatChannel.SQUAD to tex("ui/chat/tab_squad.png"),
    )

    private val tabPressedTex = mapOf(
        GameState.ChatChannel.GLOBAL to tex("ui/chat/tab_global_pressed.png"),
        GameState.ChatChannel.LOCAL to tex("ui/chat/tab_local_pressed.png"),
        GameState.ChatChannel.FACTION to tex("ui/chat/tab_faction_pressed.png"),
        GameState.ChatChannel.SQUAD to tex("ui/chat/tab_squad_pressed.png"),
    )

    // The channel starts as LOCAL and is kept between shows, because show re-selects whatever
    // channel was active last.
    private var activeChannel = GameState.ChatChannel.LOCAL
    private val tabImages = HashMap<GameState.ChatChannel, Image>()
    private val tabDots = HashMap<GameState.ChatChannel, Image>()
    private val globalTab: Table
    private val localTab: Table
    private val factionTab: Table
    private val squadTab: Table
    private val soonTab: Image
    private val closeImg: Image
    private val closeButton: Table
    private val messageList: Table
    private val feedScroll: ScrollPane
    private val textField: TextField
    private val sendImg: Image
    private val sendButton: Table

    // This becomes true only as the last step of init, and the hide overrides check it before
    // touching fields that init assigns.
    private var constructed = false

    // Linear filtering is used because every image is stretched to fixed sizes, which would
    // otherwise look blocky.
    private fun tex(path: String) = Texture(Gdx.files.internal(path)).apply {
        setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear)
    }

    // The faction tab needs a hero with a positive factionId, so a null hero counts as 0 and
    // disables it. The squad tab needs a positive squadLeaderId, and the global and local tabs are
    // always available.
    private fun channelAvailable(ch: GameState.ChatChannel): Boolean = when (ch) {
        GameState.ChatChannel.FACTION -> (gameState.hero?.factionId ?: 0) > 0
        GameState.ChatChannel.SQUAD -> gameState.squadLeaderId > 0
        else -> true
    }

    // The tab image and unread dot are placed as loose actors at fixed coordinates rather than as
    // table cells. The 13x13 dot at (142, 33) ends at (155, 46), inside the top-right corner of
    // the 159x48 tab.
    private fun buildTabButton(ch: GameState.ChatChannel): Table {
        val img = Image(tabNormalTex[ch]).apply { setScaling(Scaling.stretch) }
        tabImages[ch] = img

        val dot = Image(dotTex[ch]).apply { isVisible = false }
        tabDots[ch] = dot

        val btn = Table().apply {
            touchable = Touchable.enabled
            img.setSize(159f, 48f)
            addActor(img)
            dot.setSize(13f, 13f)
            dot.setPosition(142f, 33f)
            addActor(dot)

            addListener(object : ClickListener() {
                override fun clicked(event: InputEvent?, x: Float, y: Float) {
                    // Clicks on an unavailable tab are ignored, and updateTabVisuals draws such a
                    // tab at reduced alpha.
                    if (channelAvailable(ch)) {
                        selectChannel(ch)
                    }
                }
            })
        }
        return btn
    }

    // The title bar from ClosableDialog is emptied and hidden, because the window draws its own
    // background and close button.
    override fun rebuildTitleBar() {
        titleLabel?.setText("")
        titleLabel?.isVisible = false
        titleTable.clear()
        titleTable.pad(0f)
        titleTable.isVisible = false
    }

    // Collapses whitespace runs into single spaces, drops control characters and caps the length.
    private fun sanitizeChat(text: String, limit: Int = 300): String {
        val result = StringBuilder(text.length)
        var lastWasSpace = false
        for (ch in text) {
            when {
                // Newline, carriage return and tab are treated like a space. For example, "
                // hi\n\tthere " becomes "hi there": the leading spaces are skipped while the
                // result is empty, the tab is folded into the space already added, and the
                // trailing space is trimmed.
                ch == '\n' || ch == '\r' || ch == '\t' -> {
                    if (!lastWasSpace && result.isNotEmpty()) { result.append(' '); lastWasSpace = true }
                }
                ch == ' ' -> {
                    if (!lastWasSpace && result.isNotEmpty()) { result.append(' '); lastWasSpace = true }
                }
                // Any other character below 0x20, and DEL (0x7F), is dropped without producing a
                // space.
                ch.code < 0x20 || ch.code == 0x7F -> { }
                else -> {
                    result.append(ch)
                    lastWasSpace = false
                    if (result.length >= limit) break
                }
            }
        }
        return result.toString().trim()
    }

    // The name falls back to a fixed string when there is no hero or when the hero's playerId does
    // not resolve to a Player object.
    private fun heroName(): String {
        val hero = gameState.hero ?: return "Я"
        val obj = gameState.remoteObjectProcessor.getObject(hero.playerId)
        return (obj as? Player)?.name ?: "Я"
    }

    private fun sendCurrentMessage() {
        // The field is cleared even when the cleaned text is then discarded. Text of zero or one
        // character, such as "a", is never sent.
        val text = sanitizeChat(textField.getText())
        textField.setText("")
        if (text.length <= 1) return
        val hero = gameState.hero ?: return
        when (activeChannel) {
            GameState.ChatChannel.GLOBAL  -> hero.sendGlobalChatMessage(text)
            GameState.ChatChannel.LOCAL   -> {
                hero.sendBesideMessage(text)
                // Local messages are echoed into local history under the hero's own name. Text
                // beginning with "/" is still sent to the server but is not echoed.
                if (!text.startsWith("/"))
                    gameState.addLocalChatLine(heroName(), text)
            }
            GameState.ChatChannel.FACTION -> hero.sendFactionChatMessage(text)
            GameState.ChatChannel.SQUAD   -> hero.sendSquadChatMessage(text)
        }
    }

    // The colour returned for a row is taken from NicknameColors using only the name string.
    private fun nickColorOf(name: String): Color {
        val player = gameState.remoteObjectProcessor.activeRemoteControllers.values
            .firstOrNull { it is Player && it.name.equals(name, ignoreCase = true) }
        return NicknameColors.color(name)
    }

    private fun buildMessageRow(name: String, message: String): Table {
        // A trailing space is put inside the name label so that the name and the message text do
        // not touch.
        val nameLabel = Label("$name ", skin, "talk").apply {
            color = nickColorOf(name)
            setFontScale(0.86f)
            setAlignment(Align.topLeft)
            touchable = Touchable.enabled
            addListener(object : ClickListener() {
                override fun clicked(event: InputEvent?, x: Float, y: Float) {
                    // Tapping a nickname passes the raw sender name to onNickClick.
                    onNickClick(name)
                }
            })
        }
        val msgLabel  = Label(message, skin, "talk").apply {
            color = Color(0.86f, 0.86f, 0.80f, 1f)
            setFontScale(0.86f)
            setWrap(true)
            setAlignment(Align.topLeft)
        }
        return Table(skin).apply {
            left(); top()
            pad(2f, 2f, 2f, 2f)
            add(nameLabel).top().left()
            // The message label wraps inside a fixed 870-unit width. Long text therefore grows the
            // row's height and never scrolls sideways, and horizontal scrolling is also disabled
            // on feedScroll.
            add(msgLabel).top().left().growX().fillX().width(870f)
        }
    }

    private fun rebuildList(lines: List<GameState.ChatLine>) {
        // The whole feed is rebuilt from the snapshot on every call. The cost therefore grows with
        // the number of lines in the snapshot.
        messageList.clearChildren()
        for (line in lines) {
            messageList.add(buildMessageRow(line.senderName, line.text))
                .left().growX().padBottom(2f)
            messageList.row()
        }
        messageList.invalidateHierarchy()
        // Scrolling is posted to the next frame and preceded by validate, so the pane measures the
        // new rows before jumping to the bottom (scrollPercentY 1).
        Gdx.app.postRunnable {
            feedScroll.validate()
            feedScroll.scrollPercentY = 1f
        }
    }

    private fun snapshotFor(ch: GameState.ChatChannel): List<GameState.ChatLine> = when (ch) {
        GameState.ChatChannel.GLOBAL -> gameState.globalChatSnapshot()
        GameState.ChatChannel.LOCAL -> gameState.localChatSnapshot()
        // Faction history is held in a different line type, so each entry is copied into a
        // ChatLine with the same sender, text and send time.
        GameState.ChatChannel.FACTION -> gameState.factionChatSnapshot().map {
            GameState.ChatLine(it.senderName, it.text, it.sentAtMs)
        }
        GameState.ChatChannel.SQUAD -> gameState.squadChatSnapshot()
    }

    private fun updateTabVisuals() {
        tabImages.forEach { (ch, img) ->
            img.drawable = TextureRegionDrawable(TextureRegion(
                if (ch == activeChannel) tabPressedTex[ch] else tabNormalTex[ch]
            ))
            // Unavailable tabs are drawn at 45% alpha, and the pressed texture marks the active
            // tab. A new drawable is built on every call, and act calls this every frame.
            img.color = if (channelAvailable(ch)) Color.WHITE else Color(1f, 1f, 1f, 0.45f)
        }
        tabDots.forEach { (ch, dot) ->
            val hasUnread = when (ch) {
                GameState.ChatChannel.GLOBAL -> gameState.globalChatUnread
                GameState.ChatChannel.LOCAL -> gameState.localChatUnread
                GameState.ChatChannel.FACTION -> gameState.factionChatUnread
                GameState.ChatChannel.SQUAD -> gameState.squadChatUnread
            }
            // The dot on the active tab is always hidden, even when its unread flag is set.
            dot.isVisible = hasUnread && ch != activeChannel
        }
    }

    private fun selectChannel(ch: GameState.ChatChannel) {
        activeChannel = ch
        // The order matters: GameState learns which channel is open and clears its unread flag
        // before any history request is sent.
        gameState.openChatChannel = ch
        gameState.clearChatUnread(ch)
        when (ch) {
            GameState.ChatChannel.FACTION -> gameState.connection.send(FactionChatHistoryRequestBin())
            // A squad history request is only sent while squadLeaderId is positive. The local
            // channel has no history request at all.
            GameState.ChatChannel.SQUAD -> if (gameState.squadLeaderId > 0) gameState.hero?.requestSquadChatHistory()
            GameState.ChatChannel.GLOBAL -> gameState.hero?.requestGlobalChatHistory()
            else -> {}
        }
        // The feed is filled at once from the snapshot already held. When that channel's dirty
        // flag is set later, act rebuilds the feed again.
        rebuildList(snapshotFor(ch))
        updateTabVisuals()
        val st = stage
        if (st != null) st.setKeyboardFocus(textField)
    }

    // The base dialog is shown first. Then the visibility flag is set, onWriteMessage runs, and
    // the active channel is re-selected, which rebuilds the feed and tabs before the on-screen
    // keyboard opens.
    override fun show(stage: Stage?): Dialog {
        val d = super.show(stage)
        gameState.chatDialogVisible = true
        onWriteMessage()
        selectChannel(activeChannel)
        textField.onscreenKeyboard.show(true)
        if (stage != null) stage.setKeyboardFocus(textField)
        return d
    }

    override fun hide() {
        // If hide is reached before init finishes, textField is not yet assigned. The constructed
        // flag skips the GameState reset and the keyboard call in that case.
        if (constructed) {
            gameState.chatDialogVisible = false
            gameState.openChatChannel = null
            textField.onscreenKeyboard.show(false)
        }
        super.hide()
    }

    override fun hide(action: Action?) {
        // This mirrors the argumentless hide above, so both hide paths clear chatDialogVisible and
        // openChatChannel and close the keyboard.
        if (constructed) {
            gameState.chatDialogVisible = false
            gameState.openChatChannel = null
            textField.onscreenKeyboard.show(false)
        }
        super.hide(action)
    }

    override fun act(delta: Float) {
        super.act(delta)

        // When the active channel becomes unavailable, for example when factionId drops to 0, the
        // dialog falls back to LOCAL. It returns early, so the dirty check waits for the next
        // frame.
        if (!channelAvailable(activeChannel)) {
            selectChannel(GameState.ChatChannel.LOCAL)
            return
        }

        val dirty = when (activeChannel) {
            GameState.ChatChannel.GLOBAL -> gameState.globalChatUiDirty
            GameState.ChatChannel.LOCAL -> gameState.localChatUiDirty
            GameState.ChatChannel.FACTION -> gameState.factionChatUiDirty
            GameState.ChatChannel.SQUAD -> gameState.squadChatUiDirty
        }
        // The dirty flag of the open channel is consumed here, so one change in GameState leads to
        // exactly one feed rebuild. Dirty flags of other channels are left set until their tab is
        // opened.
        if (dirty) {
            when (activeChannel) {
                GameState.ChatChannel.GLOBAL -> gameState.globalChatUiDirty = false
                GameState.ChatChannel.LOCAL -> gameState.localChatUiDirty = false
                GameState.ChatChannel.FACTION -> gameState.factionChatUiDirty = false
                GameState.ChatChannel.SQUAD -> gameState.squadChatUiDirty = false
            }
            gameState.clearChatUnread(activeChannel)
            rebuildList(snapshotFor(activeChannel))
        }

        updateTabVisuals()
    }

    init {

        globalTab = buildTabButton(GameState.ChatChannel.GLOBAL)
        localTab = buildTabButton(GameState.ChatChannel.LOCAL)
        factionTab = buildTabButton(GameState.ChatChannel.FACTION)
        squadTab = buildTabButton(GameState.ChatChannel.SQUAD)
        soonTab = Image(tabSoonTex).apply {
            setScaling(Scaling.stretch)
            color = Color(1f, 1f, 1f, 0.6f)
        }

        // The close and send buttons swap to the pressed texture on touchDown and back on touchUp.
        // Only a completed click, as judged by ClickListener, hides the dialog or sends.
        closeImg = Image(closeTex).apply { setScaling(Scaling.stretch) }
        closeButton = Table().apply {
            touchable = Touchable.enabled
            closeImg.setSize(57f, 48f)
            addActor(closeImg)
            addListener(object : ClickListener() {
                override fun touchDown(event: InputEvent?, x: Float, y: Float, pointer: Int, button: Int): Boolean {
                    closeImg.drawable = TextureRegionDrawable(TextureRegion(closePressedTex))
                    return super.touchDown(event, x, y, pointer, button)
                }
                override fun touchUp(event: InputEvent?, x: Float, y: Float, pointer: Int, button: Int) {
                    closeImg.drawable = TextureRegionDrawable(TextureRegion(closeTex))
                    super.touchUp(event, x, y, pointer, button)
                }
                override fun clicked(event: InputEvent?, x: Float, y: Float) = this@ChatDialog.hide()
            })
        }

        messageList = Table().apply {
            top(); left()
            pad(2f, 4f, 2f, 4f)
        }
        feedScroll = ScrollPane(messageList, skin).apply {
            setFadeScrollBars(true)
            setScrollingDisabled(true, false)
            setOverscroll(false, false)
            setScrollBarPositions(false, true)
        }

        textField = TextField("", skin).apply {
            // maxLength 300 matches the default limit used by sanitizeChat.
            maxLength = 300
            messageText = "Текст..."
            setOnlyFontChars(false)
            style = TextField.TextFieldStyle(style).apply {
                background = DrawUtils.generateDrawableColor(Color(0.439f, 0.439f, 0.439f, 1f))
                focusedBackground = DrawUtils.generateDrawableColor(Color(0.439f, 0.439f, 0.439f, 1f))
                messageFontColor = Color(0.32f, 0.32f, 0.32f, 1f)
                fontColor = Color(0.92f, 0.92f, 0.92f, 1f)
            }
            setTextFieldListener { _, c ->
                if (MobileTextInputFix.isMobileOs()) {
                    Gdx.graphics.requestRendering()
                }
            }
        }

        // The outer dialog is captured here so the anonymous listener below can call its method
        // explicitly.
        val dialog = this

        sendImg = Image(sendTex).apply { setScaling(Scaling.stretch) }
        sendButton = Table().apply {
            touchable = Touchable.enabled
            sendImg.setSize(143f, 38f)
            addActor(sendImg)
            addListener(object : ClickListener() {
                override fun touchDown(event: InputEvent?, x: Float, y: Float, pointer: Int, button: Int): Boolean {
                    sendImg.drawable = TextureRegionDrawable(TextureRegion(sendPressedTex))
                    return super.touchDown(event, x, y, pointer, button)
                }
                override fun touchUp(event: InputEvent?, x: Float, y: Float, pointer: Int, button: Int) {
                    sendImg.drawable = TextureRegionDrawable(TextureRegion(sendTex))
                    super.touchUp(event, x, y, pointer, button)
                }
                override fun clicked(event: InputEvent?, x: Float, y: Float) {
                    dialog.sendCurrentMessage()
                }
            })
        }

        val root = Table().apply {
            background = TextureRegionDrawable(TextureRegion(bgTex))

            // The tab row takes 22 + 5×159 + 4×18 + 17 + 57 = 963 units, which fits in the
            // 980-wide background.
            val tabRow = Table().apply {
                add(globalTab).size(159f, 48f)
                add(localTab).size(159f, 48f).padLeft(18f)
                add(factionTab).size(159f, 48f).padLeft(18f)
                add(squadTab).size(159f, 48f).padLeft(18f)
                add(soonTab).size(159f, 48f).padLeft(18f)
                add(closeButton).size(57f, 48f).padLeft(17f)
            }

            // The input row takes 22 + 752 + 17 + 143 = 934 units of the 980 width. The send
            // button is one unit taller than the text field.
            val inputRow = Table().apply {
                add(textField).width(752f).height(37f)
                add(sendButton).size(143f, 38f).padLeft(17f)
            }

            // From top to bottom the layout is: input row, message feed, tabs. Only the feed
            // grows, so it takes any height the fixed rows leave over.
            add(inputRow).padLeft(22f).padTop(22f).padBottom(8f).left().row()
            add(feedScroll).padLeft(22f).padRight(23f).padTop(6f).grow().row()
            add(tabRow).padTop(8f).padBottom(22f).padLeft(22f).left().row()
            setSize(980f, 591f)
        }

        // The content table is cleared and unpadded so that the 980x591 root exactly fills the
        // dialog.
        contentTable.clear()
        contentTable.pad(0f)
        contentTable.add(root).size(980f, 591f)

        // Pressing Enter or Return in the field sends the current message through the same path as
        // the send button.
        textField.setTextFieldListener { _, c ->
            if (c == '\n' || c == '\r') {
                sendCurrentMessage()
            }
        }

        constructed = true
    }

    // The dialog reports that it does not use the built-in frame, because the root table draws its
    // own background texture.
    override fun usesBuiltInFrame(): Boolean = false
}
