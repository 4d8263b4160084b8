/*
 * Builds the top-right HUD strip: a row of clickable icon buttons with a clock pill, followed by
 * rows for a weapon/ammo table, an emission warning and a world-stash timer. Buttons are Groups
 * built at construction from optional textures, falling back to cells of a sprite sheet or a text
 * label when a file fails to load. Outside code toggles visibility and blink flags through the
 * setters. act runs every frame: it reads GameState to refresh the clock, emission and stash rows,
 * and turns those flags into pulsing alpha, glow or icon swaps. Child images are found again by
 * name, so the names set at construction must match the lookups in act.
 */
package com.belvofen.pzocore.ui.hud

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.TextureRegion
import com.badlogic.gdx.scenes.scene2d.Group
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.Skin
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable
import com.badlogic.gdx.utils.Align
import com.badlogic.gdx.utils.Scaling
import com.belvofen.pzocore.game.GameState
import com.belvofen.pzocore.localization.tr
import kotlin.math.abs
import kotlin.math.sin

class RightTopPanel(
    skin: Skin,
    val gameState: GameState,
    onChatClick: () -> Unit,
    onInventoryClick: () -> Unit,
    onQuestsClick: () -> Unit,
    onSkillsClick: () -> Unit,
    onPostalClick: () -> Unit,
    onPdaClick: () -> Unit,
    onBlessingClick: () -> Unit,
    onBattlePassClick: () -> Unit,
    onAdminClick: () -> Unit,
    onTournamentClick: () -> Unit
) : Table(skin) {
    /**
     * Background for the emission and world-stash boxes built in init.
     */
    private val bg = Texture(Gdx.files.internal("ui/righttopbuttonbg.png"))
    private val iconsTexture = Texture(Gdx.files.internal("ui/righttopicons.png"))
    /**
     * Cuts the sheet into 8 equal columns in a single row, so icons[0][i] is the i-th icon from
     * the left. For example, a 256-pixel-wide sheet gives 32-pixel cells.
     */
    private val icons = TextureRegion.split(iconsTexture, iconsTexture.width / 8, iconsTexture.height / 1)

    /**
     * Returns null instead of throwing when the file cannot be loaded, and callers treat that as
     * the cue to use their fallback. Loaded textures get linear filtering so they scale smoothly
     * to the icon sizes below.
     */
    private fun optTex(path: String): Texture? =
        try { Texture(Gdx.files.internal(path)).also { it.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear) } } catch (_: Exception) { null }

    private val chatIconTex = optTex("ui/icon_hud_chat.png")
    private val inventoryIconTex = optTex("ui/icon_hud_inventory.png")
    private val pdaIconTex = optTex("ui/icon_hud_pda.png")
    /**
     * Tries the HUD-style icon first and loads a second file when it is absent. The second load is
     * not wrapped in optTex, so if that file is missing too, construction fails.
     */
    private val battlePassIconTex = run {
        optTex("ui/icon_hud_battlepass.png")
            ?: Texture(Gdx.files.internal("ui/battle_pass_icon.png")).also {
                it.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear)
            }
    }
    private val adminIconTex = optTex("ui/icon_hud_admin.png")
    private val dayIconTex = optTex("ui/icon_hud_day.png")
    private val nightIconTex = optTex("ui/icon_hud_night.png")
    private val separatorTex = optTex("ui/icon_hud_separator.png")
    /**
     * Loaded directly rather than through optTex, so these files must exist for construction to
     * succeed.
     */
    private val blessingIconTex = Texture(Gdx.files.internal("ui/blessing_zone_icon.png"))
    private val tournamentIconTex = Texture(Gdx.files.internal("ui/tournament_icon.png")).also {
        it.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear)
    }

    /**
     * Placeholder text until act writes the real clock from the world state.
     */
    private val pillTimeLabel = Label("00:00", skin).apply {
        setFontScale(0.80f)
        color = Color(0.95f, 0.92f, 0.82f, 1f)
        setAlignment(Align.left)
    }
    private val pillDayNightLabel = Label("Д\u0435нь", skin).apply {
        setFontScale(0.66f)
        color = Color(0.78f, 0.86f, 0.78f, 0.92f)
        setAlignment(Align.left)
    }
    /**
     * Day or night icon; updateDayNight replaces its drawable.
     */
    private val pillIcon = Image().apply {
        setScaling(com.badlogic.gdx.utils.Scaling.fit)
    }

    /** Иконка уведомления о непрочитанных/новых сообщениях чата (мигает). */
    private val chatNotifyIconTex = optTex("ui/chat/icon_notify.png")

    /**
     * SLOT_W and SLOT_H equal the large button size, so every action button from the builders is
     * 52x46 and only the icon inside switches between 32 and 34 pixels. BASE_PAD is both the outer
     * inset of the panel and the gap above the weapon row.
     */
    companion object {
        private const val BTN_W = 48f
        private const val BTN_H = 45f
        private const val BTN_W_LARGE = 52f
        private const val BTN_H_LARGE = 46f
        private const val ICON_SIZE = 32f
        private const val ICON_SIZE_LARGE = 34f
        const val BASE_PAD = 28f
        private const val SLOT_W = BTN_W_LARGE
        private const val SLOT_H = BTN_H_LARGE
    }

    /**
     * Builds a fixed 52x46 clickable Group with the icon centred: a 32-pixel icon lands at (10, 7)
     * and a 34-pixel one at (9, 6). The callback runs before ClickListener's own clicked handling.
     */
    private fun hudActionButton(icon: TextureRegion, onClick: () -> Unit, large: Boolean = false): Group {
        val bw = SLOT_W
        val bh = SLOT_H
        val iconSz = if (large) ICON_SIZE_LARGE else ICON_SIZE
        return Group().apply {
            setSize(bw, bh)
            addActor(Image(icon).apply {
                setSize(iconSz, iconSz)
                setPosition((bw - iconSz) * 0.5f, (bh - iconSz) * 0.5f)
            })
            addListener(object : ClickListener() {
                override fun clicked(event: InputEvent, x: Float, y: Float) {
                    onClick()
                    super.clicked(event, x, y)
                }
            })
        }
    }

    /**
     * Uses the loaded texture when present, fitted into its square. Otherwise it delegates to
     * hudActionButton with the sprite-sheet cell, so both paths give the same slot size and
     * centring.
     */
    private fun hudActionButtonTex(tex: Texture?, fallback: TextureRegion, onClick: () -> Unit, large: Boolean = false): Group {
        if (tex != null) {
            val bw = SLOT_W
            val bh = SLOT_H
            val iconSz = if (large) ICON_SIZE_LARGE else ICON_SIZE
            return Group().apply {
                setSize(bw, bh)
                addActor(Image(tex).apply {
                    setSize(iconSz, iconSz)
                    setPosition((bw - iconSz) * 0.5f, (bh - iconSz) * 0.5f)
                    setScaling(com.badlogic.gdx.utils.Scaling.fit)
                })
                addListener(object : ClickListener() {
                    override fun clicked(event: InputEvent, x: Float, y: Float) {
                        onClick()
                        super.clicked(event, x, y)
                    }
                })
            }
        }
        return hudActionButton(fallback, onClick, large)
    }

    val chatButton = hudActionButtonTex(
        tex = chatIconTex,
        fallback = icons[0][0],
        onClick = onChatClick,
        large = false
    ).also { g ->
        (g.children.firstOrNull() as? Image)?.name = "chatIcon"
        // Only added when its texture loads. It sits at (10, 7) with the same 32-pixel size as the
        // regular chat icon, so the two overlap exactly and blinking reads as an icon swap. It
        // starts hidden.
        chatNotifyIconTex?.let { tex ->
            val notifyImg = Image(tex).apply {
                name = "chatNotifyIcon"
                setSize(32f, 32f)
                setPosition(10f, 7f)
                setScaling(com.badlogic.gdx.utils.Scaling.fit)
                isVisible = false
            }
            g.addActor(notifyImg)
        }
    }
    val inventoryButton = hudActionButtonTex(
        tex = inventoryIconTex,
        fallback = icons[0][1],
        onClick = onInventoryClick,
        large = true
    )
    val questsButton = hudActionButton(icons[0][2], onQuestsClick)
    val skillsButton = hudActionButton(icons[0][3], onSkillsClick)
    /**
     * Holds two copies of the same sheet icon: a 32-pixel base and a 38-pixel copy drawn on top.
     * The copy is fully transparent until act animates it as a yellow glow while mail blinking is
     * on.
     */
    val postalButton = Group().apply {
        setSize(BTN_W_LARGE, BTN_H_LARGE)
        addActor(Image(icons[0][4]).apply {
            setSize(ICON_SIZE, ICON_SIZE)
            setPosition((BTN_W_LARGE - ICON_SIZE) * 0.5f, (BTN_H_LARGE - ICON_SIZE) * 0.5f)
        })
        addActor(Image(icons[0][4]).apply {
            setSize(ICON_SIZE + 6f, ICON_SIZE + 6f)
            setPosition((BTN_W_LARGE - (ICON_SIZE + 6f)) * 0.5f, (BTN_H_LARGE - (ICON_SIZE + 6f)) * 0.5f)
            color = Color(1f, 0.92f, 0.35f, 0f)
            name = "mailGlow"
        })
        addListener(object : ClickListener() {
            override fun clicked(event: InputEvent, x: Float, y: Float) {
                onPostalClick()
                super.clicked(event, x, y)
            }
        })
    }
    val pdaButton = hudActionButtonTex(
        tex = pdaIconTex,
        fallback = icons[0][2],
        onClick = onPdaClick,
        large = true
    )
    /**
     * A tinted, semi-transparent 36-pixel copy sits under a 28-pixel icon, and both are centred on
     * (24, 22). act keeps that centre while it resizes the glow. The button stays hidden until
     * setBlessingVisible(true).
     */
    val blessingButton = Group().apply {
        setSize(BTN_W_LARGE, BTN_H_LARGE)
        addActor(Image(blessingIconTex).apply {
            setSize(36f, 36f)
            setPosition(6f, 4f)
            color = Color(1f, 0.86f, 0.32f, 0.28f)
            name = "blessingGlow"
        })
        addActor(Image(blessingIconTex).apply {
            setSize(28f, 28f)
            setPosition(10f, 8f)
            name = "blessingIcon"
        })
        addListener(object : ClickListener() {
            override fun clicked(event: InputEvent, x: Float, y: Float) {
                onBlessingClick()
                super.clicked(event, x, y)
            }
        })
        isVisible = false
    }
    /**
     * Hidden until setBattlePassVisible(true); act fades it while visible.
     */
    val battlePassButton = Group().apply {
        setSize(BTN_W_LARGE, BTN_H_LARGE)
        addActor(Image(battlePassIconTex).apply {
            setSize(28f, 28f)
            setPosition(10f, 8f)
            name = "battlePassIcon"
            setScaling(com.badlogic.gdx.utils.Scaling.fit)
        })
        addListener(object : ClickListener() {
            override fun clicked(event: InputEvent, x: Float, y: Float) {
                onBattlePassClick()
                super.clicked(event, x, y)
            }
        })
        isVisible = false
    }
    val tournamentButton = Group().apply {
        setSize(BTN_W_LARGE, BTN_H_LARGE)
        addActor(Image(tournamentIconTex).apply {
            setSize(34f, 34f)
            setPosition(7f, 5f)
            name = "tournamentIcon"
        })
        addListener(object : ClickListener() {
            override fun clicked(event: InputEvent, x: Float, y: Float) {
                onTournamentClick()
                super.clicked(event, x, y)
            }
        })
        isVisible = false
    }
    /**
     * Falls back to a coloured letter label when the admin texture is absent. The button stays
     * hidden until setAdminPanelVisible(true).
     */
    val adminPanelButton = Group().apply {
        setSize(BTN_W_LARGE, BTN_H_LARGE)
        if (adminIconTex != null) {
            addActor(Image(adminIconTex).apply {
                setSize(ICON_SIZE, ICON_SIZE)
                setPosition((BTN_W_LARGE - ICON_SIZE) * 0.5f, (BTN_H_LARGE - ICON_SIZE) * 0.5f)
                setScaling(com.badlogic.gdx.utils.Scaling.fit)
            })
        } else {
            addActor(Label("A", skin).apply {
                setFontScale(1.05f)
                setPosition(14f, 10f)
                color = com.badlogic.gdx.graphics.Color(0.95f, 0.55f, 0.35f, 1f)
            })
        }
        addListener(object : ClickListener() {
            override fun clicked(event: InputEvent, x: Float, y: Float) {
                onAdminClick()
                super.clicked(event, x, y)
            }
        })
        isVisible = false
    }

    /**
     * Empty until attachWeaponAmmoTable fills it.
     */
    private val weaponAmmoContainer = Table(skin)
    private val emissionContainer = Table(skin)
    /**
     * Text and colour are written each frame by act according to the emission phase.
     */
    private var emissionLabel = Label("", skin).apply { setFontScale(0.9f) }
    private val worldStashContainer = Table(skin)
    /**
     * Wraps within the 156-pixel cell set in init, so long stash titles span several lines.
     */
    private val worldStashTitleLabel = Label("", skin).apply {
        setFontScale(0.76f)
        setWrap(true)
        setAlignment(Align.center)
    }
    private val worldStashTimerLabel = Label("", skin).apply {
        setFontScale(0.82f)
        setAlignment(Align.center)
    }

    init {
        pillTimeLabel.pack()
        pillDayNightLabel.pack()

        // Clock pill: the 22-pixel day/night icon on the left, with the time stacked above the
        // day/night word.
        val pill = Table(skin).apply {
            pad(3f, 10f, 3f, 10f)
            add(pillIcon).size(22f, 22f).padRight(5f)
            add(Table().apply {
                add(pillTimeLabel).left().row()
                add(pillDayNightLabel).left()
            })
        }

        // Left-to-right order of the header row. Chat, inventory and PDA sit at the right end,
        // next to the screen corner, after the pill and separator.
        val headerBarContent = Table().apply {
            defaults().padRight(1f)
            add(battlePassButton).size(BTN_W_LARGE, BTN_H_LARGE)
            add(adminPanelButton).size(BTN_W_LARGE, BTN_H_LARGE)
            add(tournamentButton).size(BTN_W_LARGE, BTN_H_LARGE)
            add(blessingButton).size(BTN_W_LARGE, BTN_H_LARGE)
            add(postalButton).size(BTN_W_LARGE, BTN_H_LARGE)
            add(pill).padRight(4f)
            // When the separator texture is missing, an empty Table keeps the same 10-pixel gap.
            add(separatorTex?.let { Image(it).apply { setScaling(com.badlogic.gdx.utils.Scaling.fit) } } ?: Table()).size(10f, BTN_H_LARGE).padRight(4f).padLeft(2f)
            add(chatButton).size(BTN_W_LARGE, BTN_H_LARGE)
            add(inventoryButton).size(BTN_W_LARGE, BTN_H_LARGE)
            add(pdaButton).size(BTN_W_LARGE, BTN_H_LARGE)
        }

        // The panel is four stacked rows, all right-aligned: header, weapon/ammo, emission and
        // world stash.
        add(headerBarContent).right()
        row()
        add(weaponAmmoContainer).pad(4f, 0f, 2f, 0f).padTop(BASE_PAD).right()
        row()
        // Both info boxes use the bg texture as background. Fixed label widths keep the boxes from
        // resizing as the countdown text changes length.
        emissionContainer.add(Table(skin).apply {
            background = TextureRegionDrawable(TextureRegion(bg))
            pad(2f, 14f, 2f, 14f)
            add(emissionLabel).center().width(132f)
        }).right()
        add(emissionContainer).pad(2f, 10f, 4f, 0f).right()
        row()
        worldStashContainer.add(Table(skin).apply {
            background = TextureRegionDrawable(TextureRegion(bg))
            pad(3f, 12f, 4f, 12f)
            add(worldStashTitleLabel).center().width(156f).row()
            add(worldStashTimerLabel).center().width(156f).padTop(2f)
        }).right()
        add(worldStashContainer).pad(2f, 10f, 4f, 0f).right()
        row()
        val shell = this
        // Filling the parent and aligning right-top anchors the whole panel to the parent's
        // top-right corner, inset by BASE_PAD.
        shell.setFillParent(true)
        shell.right().top().pad(BASE_PAD)
        shell.pack()
        // Shows the day state until the caller reports otherwise.
        updateDayNight(false)
    }

    /**
     * If the matching icon texture failed to load, the drawable becomes null and the pill shows
     * only the text.
     */
    fun updateDayNight(isNight: Boolean) {
        pillDayNightLabel.setText(if (isNight) "Ночь" else "День")
        val tex = if (isNight) nightIconTex else dayIconTex
        pillIcon.drawable = tex?.let { TextureRegionDrawable(TextureRegion(it)) }
    }

    fun attachTimeLabel(@Suppress("UNUSED_PARAMETER") label: Label) {
        // Time is already shown inside the top bar pill.
    }

    /**
     * Clears first, so repeated calls replace the previous table rather than adding a second one.
     */
    fun attachWeaponAmmoTable(table: Table) {
        weaponAmmoContainer.clear()
        weaponAmmoContainer.add(table).right()
    }

    override fun act(delta: Float) {
        // The clock only updates while worldstate is non-null; otherwise the label keeps its last
        // text. For example, 7 hours 5 minutes shows 07:05.
        gameState.worldstate?.let { ws ->
            val hours = ws.getHours()
            val minutes = ws.getMinutes()
            pillTimeLabel.setText(String.format("%02d:%02d", hours, minutes))
        }

        // The pulse runs from 1.0 when sin is 0 down to 0.68 when the sine's magnitude is 1,
        // fading the whole button. The glow grows from 34 to 38 pixels while its origin shifts
        // back by half that growth, so it stays centred on (24, 22).
        if (blessingButton.isVisible && blessingBlink) {
            blessingBlinkT += delta
            val pulse = ((1f - abs(sin(blessingBlinkT * 4f))) * 0.32f) + 0.68f
            blessingButton.color.a = pulse
            val glow = blessingButton.findActor<Image>("blessingGlow")
            val icon = blessingButton.findActor<Image>("blessingIcon")
            val glowPulse = (sin(blessingBlinkT * 5f) * 0.5f) + 0.5f
            glow?.color = Color(1f, 0.86f, 0.32f, 0.18f + glowPulse * 0.32f)
            glow?.setSize(34f + glowPulse * 4f, 34f + glowPulse * 4f)
            glow?.setPosition(7f - glowPulse * 2f, 5f - glowPulse * 2f)
            icon?.color = Color(1f, 1f, 1f, 0.88f + glowPulse * 0.12f)
        } else {
            blessingButton.color.a = 1f
            blessingBlinkT = 0f
            blessingButton.findActor<Image>("blessingGlow")?.let {
                it.color = Color(1f, 0.86f, 0.32f, 0.24f)
                it.setSize(36f, 36f)
                it.setPosition(6f, 4f)
            }
            blessingButton.findActor<Image>("blessingIcon")?.color = Color.WHITE
        }

        // The battle pass button fades between 0.76 and 1.0 whenever it is visible; no separate
        // blink flag governs it.
        if (battlePassButton.isVisible) {
            blessingBlinkT += delta
            val pulse = ((1f - abs(sin(blessingBlinkT * 3.6f))) * 0.24f) + 0.76f
            battlePassButton.color.a = pulse
        } else {
            battlePassButton.color.a = 1f
        }

        // Only tints the tournament image, with a warm colour at alpha 0.84 to 1.0. Hiding the
        // button restores white.
        if (tournamentButton.isVisible) {
            tournamentBlinkT += delta
            val pulse = ((1f - abs(sin(tournamentBlinkT * 2.6f))) * 0.16f) + 0.84f
            tournamentButton.findActor<Image>("tournamentIcon")?.color = Color(1f, 0.95f, 0.75f, pulse)
        } else {
            tournamentBlinkT = 0f
            tournamentButton.findActor<Image>("tournamentIcon")?.color = Color.WHITE
        }

        // Glow alpha runs from 0.22 + 0.55 × 0.55 ≈ 0.52 up to 0.77, and its size from 42 to 48
        // pixels.
        if (postalButton.isVisible && postalMailBlink) {
            postalBlinkT += delta
            val pulse = ((1f - abs(sin(postalBlinkT * 5.2f))) * 0.45f) + 0.55f
            val glowPulse = (sin(postalBlinkT * 5f) * 0.5f) + 0.5f
            postalButton.color.a = 1f
            postalButton.findActor<Image>("mailGlow")?.apply {
                isVisible = true
                color = Color(1f, 0.82f, 0.22f, 0.22f + pulse * 0.55f)
                setSize(42f + glowPulse * 6f, 42f + glowPulse * 6f)
                setPosition(6f - glowPulse * 3f, 3f - glowPulse * 2f)
            }
        } else {
            // Returns the glow to the hidden 38-pixel state set at construction.
            postalBlinkT = 0f
            postalButton.color.a = 1f
            postalButton.findActor<Image>("mailGlow")?.apply {
                isVisible = false
                color = Color(1f, 0.92f, 0.35f, 0f)
                setSize(38f, 38f)
                setPosition(5f, 2f)
            }
        }

        // The state flips every 0.25 s, so one full icon/notification cycle lasts 0.5 s. If the
        // notify texture never loaded, only the regular icon's visibility toggles.
        if (chatButton.isVisible && chatBlink) {
            chatBlinkT += delta
            if (chatBlinkT >= 0.25f) {
                chatBlinkT = 0f
                chatBlinkOn = !chatBlinkOn
                chatButton.findActor<Image>("chatIcon")?.isVisible = !chatBlinkOn
                chatButton.findActor<Image>("chatNotifyIcon")?.isVisible = chatBlinkOn
            }
        } else {
            // Restores the plain chat icon and resets the phase, so the next blink starts with the
            // regular icon showing.
            chatBlinkT = 0f
            chatBlinkOn = false
            chatButton.findActor<Image>("chatIcon")?.isVisible = true
            chatButton.findActor<Image>("chatNotifyIcon")?.isVisible = false
        }

        // Phase 0 and any value outside 1..4 hide the row. Phase 1 is the countdown, and phases 2
        // to 4 show the in-progress warning.
        val phase = gameState.emissionPhase
        when {
            phase == 0 -> emissionContainer.isVisible = false
            phase == 1 -> {
                emissionContainer.isVisible = true
                emissionLabel.color = Color(0.85f, 0.85f, 0.6f, 1f)
                // Negative remaining time is clamped to zero. For example, 125.7 s truncates to
                // 125 and shows 2:05.
                val totalSec = gameState.emissionSecRemaining.toInt().coerceAtLeast(0)
                val m = totalSec / 60
                val s = totalSec % 60
                emissionLabel.setText("До выброса %d:%02d".format(m, s))
                emissionLabel.pack()
            }
            phase in 2..4 -> {
                emissionContainer.isVisible = true
                // Green when the player is in a shelter, red otherwise.
                emissionLabel.color = if (gameState.emissionInShelter) Color(0.2f, 0.85f, 0.25f, 1f) else Color(0.95f, 0.2f, 0.15f, 1f)
                emissionLabel.setText(tr("Идёт выброс"))
                emissionLabel.pack()
            }
            else -> emissionContainer.isVisible = false
        }

        val activeWorldStashText = gameState.activeWorldStashText
        val worldStashRemainingSec = gameState.getWorldStashRemainingSec()
        // Needs both a non-blank title and a positive remaining time. For example, 95 s shows as
        // 1:35.
        if (!activeWorldStashText.isNullOrBlank() && worldStashRemainingSec > 0) {
            worldStashContainer.isVisible = true
            worldStashTitleLabel.color = Color(0.92f, 0.9f, 0.82f, 1f)
            worldStashTimerLabel.color = Color(0.78f, 0.92f, 0.8f, 1f)
            worldStashTitleLabel.setText(activeWorldStashText)
            worldStashTimerLabel.setText("Исчезнет через %d:%02d".format(worldStashRemainingSec / 60, worldStashRemainingSec % 60))
        } else {
            worldStashContainer.isVisible = false
        }

        // Called last, so child actors run their own actions after this frame's updates.
        super.act(delta)
    }

    /**
     * Set by setBlessingBlink and read each frame by act; the blink also requires the button to be
     * visible.
     */
    private var blessingBlink = false
    private var blessingBlinkT = 0f

    fun setBlessingVisible(visible: Boolean) {
        blessingButton.isVisible = visible
    }

    fun setBlessingBlink(needBlink: Boolean) {
        blessingBlink = needBlink
    }

    /**
     * Read by act, which animates the mail glow only while this flag is set and the postal button
     * is visible.
     */
    private var postalMailBlink = false
    private var postalBlinkT = 0f
    fun setPostalMailBlink(needBlink: Boolean) {
        postalMailBlink = needBlink
    }

    /**
     * chatBlinkOn records whether the notification image is currently shown; it changes only on
     * each 0.25 s step in act.
     */
    private var chatBlink = false
    private var chatBlinkOn = false
    private var chatBlinkT = 0f
    fun setChatBlink(needBlink: Boolean) {
        chatBlink = needBlink
    }

    fun setBattlePassVisible(visible: Boolean) {
        battlePassButton.isVisible = visible
    }

    fun setAdminPanelVisible(visible: Boolean) {
        adminPanelButton.isVisible = visible
    }

    fun setTournamentVisible(visible: Boolean) {
        tournamentButton.isVisible = visible
    }

    /**
     * Phase timer for the tournament pulse, reset whenever that button is hidden.
     */
    private var tournamentBlinkT = 0f

    /**
     * Returns coordinates in this panel's local space, which are only meaningful after layout has
     * placed the container.
     */
    fun worldStashBottomY(): Float = worldStashContainer.y
    fun worldStashCenterX(): Float = worldStashContainer.x + worldStashContainer.width * 0.5f
}
