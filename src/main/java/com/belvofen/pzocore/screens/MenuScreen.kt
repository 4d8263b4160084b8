package com.belvofen.pzocore.screens

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.Screen
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.Pixmap
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.TextureRegion
import com.badlogic.gdx.math.Interpolation
import com.badlogic.gdx.math.MathUtils
import com.badlogic.gdx.scenes.scene2d.Group
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.Stage
import com.badlogic.gdx.scenes.scene2d.Touchable
import com.badlogic.gdx.scenes.scene2d.actions.Actions
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.TextField
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.badlogic.gdx.scenes.scene2d.utils.Drawable
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable
import com.badlogic.gdx.utils.Align
import com.belvofen.pzocore.game.GameState
import com.belvofen.pzocore.localization.ClientLocale
import com.belvofen.pzocore.localization.tr
import com.belvofen.pzocore.localization.UiStrings
import com.belvofen.pzocore.ui.LanguagePanel
import com.belvofen.pzocore.ui.MenuRibbonArt
import com.belvofen.pzocore.ui.MenuRibbonButton
import com.belvofen.pzocore.ui.VersionBadge
import com.belvofen.pzocore.utils.ClientSettings
import com.belvofen.pzocore.utils.MobileTextInputFix
import com.belvofen.pzocore.utils.MobileUi
import com.belvofen.pzocore.utils.Sounds
import com.belvofen.pzocore.utils.Util
import com.belvofen.pzoprotocol.CrashReportRequestBin
import com.belvofen.pzoprotocol.GetHeroDataRequestBin
import com.belvofen.pzoprotocol.GetHeroDataResponseBin
import com.belvofen.pzoprotocol.LoginBannedResponseBin
import com.belvofen.pzoprotocol.auth.LoginRequestBin
import com.belvofen.pzoprotocol.auth.LoginResponseBin
import com.belvofen.pzoprotocol.auth.RegistrationRequestBin
import com.belvofen.pzoprotocol.auth.RegistrationResponseBin
import com.belvofen.pzoresources.localization.GameLocale
import kotlin.math.abs

class MenuScreen(var game: GameState) : Screen {

    private companion object {
        private const val AUTH_TIMEOUT_MS = 20_000L
        private const val HERO_TIMEOUT_MS = 20_000L
        private const val RETRY_INTERVAL_MS = 2_500L
    }

    private val MENU_X = 120f

    private val MENU_Y_TOP = 520f

    private val MENU_W = 560f

    private val MENU_ITEM_H = 78f

    private val MENU_GAP = 18f

private val AUTH_PANEL_X = 95f
private val AUTH_PANEL_Y = 210f
private val AUTH_PANEL_W = 760f
private val AUTH_PANEL_H = 420f

private val P_PAD = 26f
private val P_TITLE_H = 44f
private val P_BTN_H = 74f
private val P_BTN_W = 280f
private val FIELD_H = 64f
private val FIELD_GAP = 18f
private val EYE_W = 54f
private val EYE_H = 54f

    private var login: String = Util.localSave.loadstring("login", "")
    private var password: String = Util.localSave.loadstring("password", "")

private var backItem: MenuItem? = null
private var languagePanel: LanguagePanel? = null

private var itemLogin: MenuItem? = null
private lateinit var itemReg: MenuItem
private lateinit var itemAuthors: MenuItem
private lateinit var itemQuit: MenuItem

private var authorsTitleLabel: Label? = null

private lateinit var authorsArtistRoleLabel: Label

private lateinit var authorsLeadRoleLabel: Label

private lateinit var itemSite: MenuItem

private lateinit var itemTelegram: MenuItem

private lateinit var itemVk: MenuItem

private lateinit var okItem: MenuItem
    private var lastAuthRetryAt: Long = 0L

    private var lastHeroRetryAt: Long = 0L

    private var heroDataRequestedAt: Long = 0L
    private var heroInFlight = false
    private var authRequestedAt: Long = 0L
    private var authInFlight = false

private val gen: UiGen = UiGen()

private val bgTexture: Texture = Texture(Gdx.files.internal("menu/menufon.png"))

private val background: Image  = Image(bgTexture).apply { setFillParent(true); touchable = Touchable.disabled }

private val vignette: Image    = Image(TextureRegionDrawable(gen.vignetteRegion(1280, 720, 0.62f))).apply { setFillParent(true); touchable = Touchable.disabled }

private val scanlines: Image   = Image(TextureRegionDrawable(gen.scanlinesRegion(1280, 720, 0.06f, 3))).apply { setFillParent(true); touchable = Touchable.disabled }

private val zapros = Label(tr("Запрос на сервер"), game.skin).apply {
    color = Color(0.88f, 0.80f, 0.62f, 1f)

    setWidth(MENU_W + 220f)

    setAlignment(Align.left)

    setPosition(MENU_X, 640f)

    wrap = true
    isVisible = false
}

private val gameTitle = Label("PROJECT ZONE ONLINE 2D", game.skin).apply {
    color = Color(0.90f, 0.84f, 0.68f, 0.95f)
    setFontScale(1.5f)
    pack()
    setPosition(MENU_X, MENU_Y_TOP + 110f)
    touchable = Touchable.disabled
}
private val menuDivider = Image(gen.dirtyDividerDrawable((MENU_W * 0.80f).toInt(), 6)).apply {
    setSize(MENU_W * 0.80f, 6f)
    setPosition(MENU_X, MENU_Y_TOP + 92f)
    touchable = Touchable.disabled
}
    private var autreg = true

private val menu = Group()
private val gautreg = Group()
private val authorsGroup = Group()
private val socialGroup = Group()

private val fadeOverlay = Image(gen.solidDrawable()).apply { setFillParent(true); color = Color(0f,0f,0f,0f); touchable = Touchable.disabled }

private val versionBadge: Group = VersionBadge.create(game.skin)
private val menuTopRight: Group = Group()

private val stage: Stage = Stage(MobileUi.createUiViewport(1280f, 720f)).apply {
    addActor(background)
    addActor(vignette)
    addActor(scanlines)
    addActor(gameTitle)
    addActor(menuDivider)
    addActor(menu)
    addActor(gautreg)
    addActor(zapros)
    addActor(authorsGroup)
    addActor(socialGroup)
    addActor(fadeOverlay)
    addActor(menuTopRight)
}

private val authPanel = Image(gen.panelDrawable(AUTH_PANEL_W.toInt(), AUTH_PANEL_H.toInt())).apply {
    setPosition(0f, 0f)
    setSize(AUTH_PANEL_W, AUTH_PANEL_H)
    touchable = Touchable.disabled
}

private val titleAuth = Label(tr("ВХОД"), game.skin).apply {
    color = Color(0.90f, 0.83f, 0.66f, 0.95f)
    setFontScale(1.05f)
setPosition(P_PAD, AUTH_PANEL_H - P_PAD - 24f)
}

private val fieldW: Float = AUTH_PANEL_W - P_PAD * 2f

private val loginLabel = Label(tr("ЛОГИН"), game.skin).apply {
color = Color(0.78f, 0.70f, 0.56f, 0.85f)
setPosition(P_PAD, AUTH_PANEL_H - 44f - 24f)
}

private val loginFieldBg = Image(gen.fieldDrawable(fieldW.toInt(), FIELD_H.toInt())).apply {
touchable = Touchable.disabled
}

private val loginTextField = TextField(login, game.skin).apply {
maxLength = 10
setOnlyFontChars(true)
}

private val passLabel = Label(tr("ПАРОЛЬ"), game.skin).apply {
color = Color(0.78f, 0.70f, 0.56f, 0.85f)
}

private val passFieldBg = Image(gen.fieldDrawable(fieldW.toInt(), FIELD_H.toInt())).apply {
touchable = Touchable.disabled
}

private val passwordTextField = TextField(password, game.skin).apply {
maxLength = 15
setPasswordCharacter('*')
setPasswordMode(true)
setOnlyFontChars(true)
}

private val eyeOn  = Image(gen.eyeDrawable(on = true,  w = EYE_W.toInt(), h = EYE_H.toInt())).apply {
isVisible = false
}

private val eyeOff = Image(gen.eyeDrawable(on = false, w = EYE_W.toInt(), h = EYE_H.toInt())).apply {
isVisible = true
}

    private fun animateMainMenu() {
        gameTitle.color.a = 0f
        menuDivider.color.a = 0f
        for (a in menu.children) {
            a.color.a = 0f
            a.moveBy(-40f, 0f)
        }
        gameTitle.setScale(0.95f)

        gameTitle.addAction(
            Actions.parallel(
                Actions.fadeIn(0.35f),
                Actions.scaleTo(1f, 1f, 0.35f, Interpolation.sineOut)
            )
        )

        menuDivider.addAction(Actions.sequence(
            Actions.delay(0.10f),
            Actions.fadeIn(0.35f)
        ))

        var d = 0.15f
        for (a in menu.children) {
            a.addAction(Actions.sequence(
                Actions.delay(d),
                Actions.parallel(
                    Actions.fadeIn(0.25f),
                    Actions.moveBy(40f, 0f, 0.25f, Interpolation.fade)
                )
            ))
            d += 0.08f
        }
    }
    private fun fadeSwitch(toggle: () -> Unit) {
        fadeOverlay.color.a = 0f
        fadeOverlay.addAction(
            Actions.sequence(
                Actions.fadeIn(0.18f),
                Actions.run { toggle() },
                Actions.fadeOut(0.18f)
            )
        )
    }


    private fun buildAuthLayout() {
        val x = P_PAD
        var y = AUTH_PANEL_H - P_PAD

        y -= 24f
        titleAuth.setPosition(x, y)

        y -= 36f
        loginLabel.setPosition(x, y)
        y -= 8f + FIELD_H

        loginFieldBg.setSize(fieldW, FIELD_H)
        loginFieldBg.setPosition(x, y)
        loginTextField.setPosition(x + 14f, y + 10f)
        loginTextField.width = fieldW - 28f

        y -= 34f
        passLabel.setPosition(x, y)
        y -= 8f + FIELD_H

        val eyeRightPadding = EYE_W + 16f
        passFieldBg.setSize(fieldW, FIELD_H)
        passFieldBg.setPosition(x, y)
        passwordTextField.setPosition(x + 14f, y + 10f)
        passwordTextField.width = fieldW - 28f - eyeRightPadding

        val eyeRightEdge = x + fieldW
        val eyeX = eyeRightEdge - EYE_W - 10f
        val eyeY = y + (FIELD_H - EYE_H) / 2f
        eyeOn.setSize(EYE_W, EYE_H);  eyeOn.setPosition(eyeX, eyeY)
        eyeOff.setSize(EYE_W, EYE_H); eyeOff.setPosition(eyeX, eyeY)

        backItem?.setPosition(x, P_PAD)

        val okX = (AUTH_PANEL_W - P_BTN_W) / 2f
        okItem.setPosition(okX, P_PAD)
    }


    init {
        buildUi()

        eyeOn.addListener(object : ClickListener() {
            override fun clicked(event: InputEvent?, x: Float, y: Float) {
                passwordTextField.setPasswordMode(true)
                eyeOn.isVisible = false
                eyeOff.isVisible = true
                super.clicked(event, x, y)
            }
        })

        eyeOff.addListener(object : ClickListener() {
            override fun clicked(event: InputEvent?, x: Float, y: Float) {
                passwordTextField.setPasswordMode(false)
                eyeOn.isVisible = true
                eyeOff.isVisible = false
                super.clicked(event, x, y)
            }
        })

        ClientLocale.ensureLoaded()
        GameLocale.addListener { applyMenuLocale() }
        applyMenuLocale()
    }

    override fun show() {
        Gdx.input.inputProcessor = stage
        ClientSettings.ensureLoaded()
        Sounds.startMenuMusic()
        animateMainMenu()
    }

private inner class MenuItem(
    text: String,
    x: Float,
    y: Float,
    w: Float,
    h: Float,
    compact: Boolean = false,
    onClick: () -> Unit
) : MenuRibbonButton(game.skin, text, w, h, compact, onClick) {
    init {
        setPosition(x, y)
    }
}

private fun buildUi() {
    languagePanel = LanguagePanel.create(game.skin) { applyMenuLocale() }
    menuTopRight.addActor(languagePanel)
    menuTopRight.addActor(versionBadge)
    layoutMenuTopRight()

    itemLogin = MenuItem(UiStrings.menuLogin, MENU_X, MENU_Y_TOP, MENU_W, MENU_ITEM_H) {
        fadeSwitch {
            autreg = true
            menuDivider.isVisible = false
            gameTitle.isVisible = false
            openAuth()
        }
    }
    itemReg = MenuItem(UiStrings.menuRegister, MENU_X, MENU_Y_TOP - (MENU_GAP + MENU_ITEM_H) * 1f, MENU_W, MENU_ITEM_H) {
        fadeSwitch {
            autreg = false
            menuDivider.isVisible = false
            gameTitle.isVisible = false
            openAuth()
        }
    }
    itemAuthors = MenuItem(UiStrings.menuAuthors, MENU_X, MENU_Y_TOP - (MENU_GAP + MENU_ITEM_H) * 2f, MENU_W, MENU_ITEM_H) {
        fadeSwitch {
            menu.isVisible = false
            gautreg.isVisible = false
            authorsGroup.isVisible = true
            socialGroup.isVisible = false
            gameTitle.isVisible = false
            menuDivider.isVisible = false
            backItem?.isVisible = true
        }
    }
    itemQuit = MenuItem(UiStrings.menuQuit, MENU_X, MENU_Y_TOP - (MENU_GAP + MENU_ITEM_H) * 3f, MENU_W, MENU_ITEM_H) { Gdx.app.exit() }
        .apply { setDanger() }

    menu.clearChildren()
    menu.addActor(itemLogin)
    menu.addActor(itemReg)
    menu.addActor(itemAuthors)
    menu.addActor(itemQuit)

    socialGroup.clearChildren()
    socialGroup.isVisible = true
    val phoneMenu = MobileUi.isPhoneLayout(Gdx.graphics.width, Gdx.graphics.height)
    val socialY = if (phoneMenu) 58f else 70f
    val socialH = if (phoneMenu) 60f else 70f
    val socialW = if (phoneMenu) 178f else 210f
    val socialGap = if (phoneMenu) 10f else 14f
    val socialTotalW = socialW * 3f + socialGap * 2f
    val socialStartX = if (phoneMenu) (1280f - socialTotalW) / 2f else 615f

    fun openUrl(url: String) {
        try { Gdx.net.openURI(url) } catch (t: Throwable) { t.printStackTrace() }
    }

    itemVk = MenuItem(UiStrings.socialVk, socialStartX + (socialW + socialGap) * 0f, socialY, socialW, socialH) {
        openUrl("https://social.example/game-community")
    }.apply { setCompact() }
    itemSite = MenuItem(UiStrings.socialSite, socialStartX + (socialW + socialGap) * 1f, socialY, socialW, socialH) {
        openUrl("https://game-site.example")
    }.apply { setCompact() }
    itemTelegram = MenuItem(UiStrings.socialTelegram, socialStartX + (socialW + socialGap) * 2f, socialY, socialW, socialH) {
        openUrl("https://chat.example/game-chat")
    }.apply { setCompact() }
    socialGroup.addActor(itemVk)
    socialGroup.addActor(itemSite)
    socialGroup.addActor(itemTelegram)

    backItem = MenuItem(UiStrings.menuBack, 60f, 70f, 280f, 78f) { fadeSwitch { closeAll() } }
        .apply { setCompact() }
    stage.addActor(backItem)
    backItem?.isVisible = false

    okItem = MenuItem(UiStrings.menuOk, 0f, 0f, P_BTN_W, P_BTN_H) { ok() }
        .apply { setCompact(); centerText() }

    gautreg.clearChildren()
    gautreg.setPosition(AUTH_PANEL_X, AUTH_PANEL_Y)
    gautreg.setSize(AUTH_PANEL_W, AUTH_PANEL_H)

    gautreg.addActor(authPanel)

    gautreg.addActor(titleAuth)
    gautreg.addActor(loginLabel)
    gautreg.addActor(loginFieldBg)
    gautreg.addActor(loginTextField)
    gautreg.addActor(passLabel)
    gautreg.addActor(passFieldBg)
    gautreg.addActor(passwordTextField)
    gautreg.addActor(eyeOn)
    gautreg.addActor(eyeOff)

    gautreg.addActor(backItem)
    gautreg.addActor(okItem)

    stage.addActor(backItem)
    backItem?.isVisible = false

    buildAuthLayout()
    buildAuthorsScreen()

    gautreg.isVisible = false
}

private fun buildAuthorsScreen() {
    authorsGroup.clearChildren()
    authorsGroup.setPosition(160f, 200f)
    authorsGroup.setSize(960f, 420f)

    val ribbon = Image(gen.panelDrawable(960, 420)).apply {
        setPosition(0f, 0f)
    }

	val title = Label(UiStrings.authorsTitle, game.skin).apply {
	    setFontScale(1.25f)
	    color = Color(0.90f, 0.84f, 0.68f, 0.95f)
	    setPosition(40f, 380f)
	}
	authorsTitleLabel = title

	val divider = Image(gen.dirtyDividerDrawable(880, 6)).apply {
	    setPosition(40f, 350f)
	}

	val leadName = Label("Kestrel", game.skin).apply {
	    setFontScale(1.1f)
	    color = Color(0.82f, 0.74f, 0.58f, 0.95f)
	    setPosition(60f, 300f)
	}
	val leadRole = Label(UiStrings.leadRole, game.skin).apply {
	    color = Color(0.68f, 0.60f, 0.48f, 0.85f)
	    setPosition(60f, 270f)
	}
	authorsLeadRoleLabel = leadRole

	val artistName = Label("Marlow", game.skin).apply {
	    setFontScale(1.1f)
	    color = Color(0.82f, 0.74f, 0.58f, 0.95f)
	    setPosition(60f, 220f)
	}
	val artistRole = Label(UiStrings.artistRole, game.skin).apply {
	    color = Color(0.68f, 0.60f, 0.48f, 0.85f)
	    setPosition(60f, 190f)
	}
	authorsArtistRoleLabel = artistRole

    authorsGroup.addActor(ribbon)
    authorsGroup.addActor(title)
    authorsGroup.addActor(divider)
    authorsGroup.addActor(leadName)
    authorsGroup.addActor(leadRole)
    authorsGroup.addActor(artistName)
    authorsGroup.addActor(artistRole)

    authorsGroup.isVisible = false
}

private fun openAuth() {
    menu.isVisible = false
    authorsGroup.isVisible = false
    socialGroup.isVisible = false
    gautreg.isVisible = true
    zapros.isVisible = false
    gameTitle.isVisible = false
    menuDivider.isVisible = false
    backItem?.isVisible = true

    if (autreg) {
        titleAuth.setText(UiStrings.authLoginTitle)
        loginTextField.text = login
        passwordTextField.text = password
    } else {
        titleAuth.setText(UiStrings.authRegisterTitle)
        loginTextField.text = ""
        passwordTextField.text = ""
    }
}

private fun closeAuth() {
    gautreg.isVisible = false
    zapros.isVisible = false
    menu.isVisible = true
    socialGroup.isVisible = true
}

private fun closeAll() {
    zapros.isVisible = false
    gautreg.isVisible = false
    authorsGroup.isVisible = false
    socialGroup.isVisible = true
    menu.isVisible = true

    gameTitle.isVisible   = true
    menuDivider.isVisible = true

    backItem?.isVisible = false
}

private fun applyMenuLocale() {
    val li = itemLogin ?: return
    li.setCaption(UiStrings.menuLogin)
    itemReg.setCaption(UiStrings.menuRegister)
    itemAuthors.setCaption(UiStrings.menuAuthors)
    itemQuit.setCaption(UiStrings.menuQuit)
    backItem?.setCaption(UiStrings.menuBack)
    okItem.setCaption(UiStrings.menuOk)
    itemVk.setCaption(UiStrings.socialVk)
    itemSite.setCaption(UiStrings.socialSite)
    itemTelegram.setCaption(UiStrings.socialTelegram)
    loginLabel.setText(UiStrings.loginLabel)
    passLabel.setText(UiStrings.passwordLabel)
	if (authorsTitleLabel != null) {
	    authorsTitleLabel!!.setText(UiStrings.authorsTitle)
	    authorsLeadRoleLabel.setText(UiStrings.leadRole)
	    authorsArtistRoleLabel.setText(UiStrings.artistRole)
	}
    if (gautreg.isVisible) {
        titleAuth.setText(if (autreg) UiStrings.authLoginTitle else UiStrings.authRegisterTitle)
    }
    languagePanel?.refreshLocale()
}

private fun layoutMenuTopRight() {
    val panel = languagePanel ?: return
    val gap = 14f
    versionBadge.setPosition(
        1258f - versionBadge.width,
        702f - versionBadge.height,
    )
    panel.setPosition(
        versionBadge.x - gap - panel.width,
        702f - panel.height,
    )
}

    override fun render(delta: Float) {
        game.connection.pumpIncoming(200)
        game.pendingKickBanMessage?.let { msg ->
            game.pendingKickBanMessage = null
            autreg = true
            openAuth()
            setMessage(msg)
        }
        if (!authInFlight && !heroInFlight && authRequestedAt == 0L && heroDataRequestedAt == 0L) {
            game.pendingTwinWarningMessage?.let { twinMsg ->
                game.pendingTwinWarningMessage = null
                setMessage(twinMsg)
            }
        }
        val now = System.currentTimeMillis()
        if (authRequestedAt != 0L) {
            if (now - authRequestedAt > AUTH_TIMEOUT_MS) {
                authRequestedAt = 0L
                authInFlight = false
                setMessage(UiStrings.serverNoResponse)
                gautreg.isVisible = true
                menu.isVisible = false
            } else if (authInFlight && now - lastAuthRetryAt >= RETRY_INTERVAL_MS) {
                sendLoginRequest()
            }
        }
        if (heroDataRequestedAt != 0L) {
            if (now - heroDataRequestedAt > HERO_TIMEOUT_MS) {
                heroDataRequestedAt = 0L
                heroInFlight = false
                setMessage(UiStrings.serverNoResponse)
                gautreg.isVisible = true
                menu.isVisible = false
            } else if (heroInFlight && now - lastHeroRetryAt >= RETRY_INTERVAL_MS) {
                sendHeroDataRequest()
            }
        }
        stage.act(delta)
        MobileTextInputFix.afterStageAct(stage)
        stage.draw()
    }

    private fun setMessage(s: String) {
        zapros.setText(s)
        zapros.setSize(MENU_W + 220f, 120f)
        zapros.invalidateHierarchy()
        zapros.setPosition(MENU_X, 640f)

        zapros.isVisible = true
    }


    fun ok() {
        heroDataRequestedAt = 0L
        authRequestedAt = 0L
        authInFlight = false
        heroInFlight = false
        game.pendingTwinWarningMessage = null
        gautreg.isVisible = false
        setMessage(UiStrings.authInProgress)
        menu.isVisible = false
        login = loginTextField.text
        password = passwordTextField.text
        if (login.length in 3..13) {
            if (password.length in 3..13) {
                authRequestedAt = System.currentTimeMillis()
                if (autreg) {
                    sendLoginRequest()
                } else {
                    game.connection.request(RegistrationRequestBin(login, password)) { r ->
                        if (r is RegistrationResponseBin) {
                            authRequestedAt = 0L
                            when (r) {
                                RegistrationResponseBin.SUCCESS -> {
                                    setMessage(UiStrings.loginSuccess)
                                    authRequestedAt = System.currentTimeMillis()
                                    sendLoginRequest()
                                }
                                RegistrationResponseBin.USER_ALREADY_REGISTERED -> setMessage(UiStrings.userRegistered)
                                RegistrationResponseBin.SHORT_LOGIN -> setMessage(UiStrings.loginLengthError)
                                RegistrationResponseBin.SHORT_PASSWORD -> setMessage(UiStrings.passwordLengthError)
                                RegistrationResponseBin.LOGIN_BAD_SYMBOLS -> setMessage(UiStrings.loginBadSymbols)
                                RegistrationResponseBin.PASSWORD_BAD_SYMBOLS -> setMessage(UiStrings.passwordBadSymbols)
                                RegistrationResponseBin.LOGIN_FORBIDDEN -> setMessage(UiStrings.loginForbidden)
                                else -> {}
                            }
                        }
                    }
                }
            } else {
                setMessage(UiStrings.passwordLengthError)
                gautreg.isVisible = true
                menu.isVisible = false
            }
        } else {
            setMessage(UiStrings.loginLengthError)
            gautreg.isVisible = true
            menu.isVisible = false
        }
    }

    private fun sendLoginRequest() {
        authInFlight = true
        lastAuthRetryAt = System.currentTimeMillis()
        game.connection.request(LoginRequestBin(login,password)) { r ->
            if (r is LoginBannedResponseBin) {
                game.contextCall {
                    authInFlight = false
                    authRequestedAt = 0L
                    setMessage(r.message)
                    gautreg.isVisible = true
                    menu.isVisible = false
                }
            } else if (r is LoginResponseBin) {
                authInFlight = false
                authRequestedAt = 0L
                when (r) {
                    LoginResponseBin.USER_NOT_FOUND -> {
                        setMessage(UiStrings.wrongCredentials)
                        gautreg.isVisible = true
                        menu.isVisible = false
                    }
                    LoginResponseBin.USER_ALREADY_AUTHORIZED -> {
                        setMessage(UiStrings.alreadyLoggedIn)
                        gautreg.isVisible = true
                        menu.isVisible = false
                    }
                    LoginResponseBin.SHORT_PASSWORD -> {
                        setMessage(UiStrings.passwordLengthError)
                        gautreg.isVisible = true
                        menu.isVisible = false
                    }
                    LoginResponseBin.SHORT_LOGIN -> {
                        setMessage(UiStrings.loginLengthError)
                        gautreg.isVisible = true
                        menu.isVisible = false
                    }
                    LoginResponseBin.PASSWORD_BAD_SYMBOLS -> {
                        setMessage(UiStrings.passwordBadSymbols)
                        gautreg.isVisible = true
                        menu.isVisible = false
                    }
                    LoginResponseBin.LOGIN_BAD_SYMBOLS -> {
                        setMessage(UiStrings.loginBadSymbols)
                        gautreg.isVisible = true
                        menu.isVisible = false
                    }
                    LoginResponseBin.SUCCESS -> {
                        setMessage(UiStrings.loadingHero)
                        heroDataRequestedAt = System.currentTimeMillis()
                        game.contextCall {
                            Util.localSave.save("login", login)
                            Util.localSave.save("password", password)
                        }
                        game.connection.setupUdpChannel()
                        sendHeroDataRequest()
                    }
                    else -> {}
                }
            }
        }
    }

    private fun sendHeroDataRequest() {
        heroInFlight = true
        lastHeroRetryAt = System.currentTimeMillis()
        game.connection.request(GetHeroDataRequestBin()) { responseHero ->
            if (responseHero !is GetHeroDataResponseBin) return@request
            heroInFlight = false
            heroDataRequestedAt = 0L
            authRequestedAt = 0L
            game.contextCall {
                try {
                    game.loadHero(responseHero) {
                        Sounds.fadeMenuToGameAmbient()
                        game.screenManager.setGameScreen()
                    }
                } catch (t: Throwable) {
                    t.printStackTrace()
                    try {
                        val crash = "[MenuScreen loadHero/setGameScreen] " + t.stackTraceToString()
                        game.connection.send(
                            CrashReportRequestBin(if (crash.length > 1400) crash.take(1400) + "\n...[truncated]" else crash)
                        )
                    } catch (_: Throwable) {
                    }
                    Gdx.app.exit()
                }
            }
        }
    }

    override fun resize(width: Int, height: Int) {
        stage.viewport.update(width, height, true)
    }
    override fun hide() {
        if (Gdx.input.inputProcessor === stage) {
            Gdx.input.inputProcessor = null
        }
    }
    override fun dispose() {
        stage.dispose()
        bgTexture.dispose()
        gen.disposeAll()
    }

    override fun pause() {

    }

    override fun resume() {

    }

    // Procedurally generated menu textures; every texture created here is released in disposeAll().
    private class UiGen {
        private val createdTextures = ArrayList<Texture>()

        fun disposeAll() {
            for (t in createdTextures) t.dispose()
            createdTextures.clear()
            MenuRibbonArt.disposeAll()
        }

        fun solidDrawable(): Drawable = MenuRibbonArt.solidDrawable()

        fun selectorDrawable(w: Int, h: Int): Drawable = MenuRibbonArt.selectorDrawable(w, h)

        fun selectorShadowDrawable(w: Int, h: Int): Drawable = MenuRibbonArt.selectorShadowDrawable(w, h)

        fun panelDrawable(w: Int, h: Int): Drawable {
            val pm = Pixmap(w, h, Pixmap.Format.RGBA8888)
            for (y in 0 until h) {
                val shade = 1f - y.toFloat() / (h - 1) * 0.35f
                pm.setColor(0.07f * shade, 0.055f * shade, 0.04f * shade, 0.88f)
                pm.drawLine(0, y, w - 1, y)
            }
            val noiseCount = w * h / 12
            for (n in 0 until noiseCount) {
                val px = MathUtils.random(0, w - 1)
                val py = MathUtils.random(0, h - 1)
                val a = MathUtils.random() * 0.06f
                val c = MathUtils.random() * 0.12f + 0.1f
                pm.drawPixel(px, py, Color.rgba8888(c, c, c, a))
            }
            val border = MathUtils.clamp((minOf(w, h) * 0.06f).toInt(), 10, 16)
            pm.setColor(0f, 0f, 0f, 0.55f)
            fillBorder(pm, w, h, border)
            pm.setColor(0.42f, 0.32f, 0.14f, 0.9f)
            drawRect(pm, border, border, w - border * 2, h - border * 2, 2)
            pm.setColor(1f, 1f, 1f, 0.05f)
            val inset = border + 10
            pm.fillRectangle(inset, h - border - 18, w - inset * 2, 3)
            val tex = Texture(pm)
            reg(tex)
            tex.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear)
            pm.dispose()
            return TextureRegionDrawable(TextureRegion(tex))
        }

        fun fieldDrawable(w: Int, h: Int): Drawable {
            val pm = Pixmap(w, h, Pixmap.Format.RGBA8888)
            pm.setColor(0f, 0f, 0f, 0f)
            pm.fill()
            for (y in 0 until h) {
                val shade = 0.9f - y.toFloat() / (h - 1) * 0.2f
                pm.setColor(0.05f * shade, 0.04f * shade, 0.03f * shade, 0.92f)
                pm.drawLine(0, y, w - 1, y)
            }
            val noiseCount = w * h / 10
            for (n in 0 until noiseCount) {
                val px = MathUtils.random(0, w - 1)
                val py = MathUtils.random(0, h - 1)
                val a = MathUtils.random() * 0.07f
                val c = MathUtils.random() * 0.1f + 0.08f
                pm.drawPixel(px, py, Color.rgba8888(c, c, c, a))
            }
            pm.setColor(0f, 0f, 0f, 0.7f)
            drawRect(pm, 0, 0, w, h, 2)
            pm.setColor(0.44f, 0.34f, 0.16f, 0.55f)
            drawRect(pm, 2, 2, w - 4, h - 4, 1)
            val tex = Texture(pm)
            reg(tex)
            tex.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear)
            pm.dispose()
            return TextureRegionDrawable(TextureRegion(tex))
        }

        fun eyeDrawable(on: Boolean, w: Int, h: Int): Drawable {
            val pm = Pixmap(w, h, Pixmap.Format.RGBA8888)
            pm.setColor(0f, 0f, 0f, 0f)
            pm.fill()
            pm.setColor(0.07f, 0.06f, 0.045f, 0.92f)
            pm.fillRectangle(0, 0, w, h)
            pm.setColor(0f, 0f, 0f, 0.7f)
            drawRect(pm, 0, 0, w, h, 2)
            pm.setColor(0.44f, 0.34f, 0.16f, 0.55f)
            drawRect(pm, 2, 2, w - 4, h - 4, 1)

            val cx = w / 2
            val cy = h / 2
            val rx = maxOf(7, (w * 0.32f).toInt())
            val ry = maxOf(5, (h * 0.22f).toInt())
            val pupilAlpha = if (on) 0.98f else 0.18f
            val eyeColor = Color.rgba8888(0.85f, 0.62f, 0.24f, if (on) 0.9f else 0.4f)
            val pupilColor = Color.rgba8888(0.85f, 0.62f, 0.24f, pupilAlpha)

            // Eye outline: filled ellipse kept inside the 1px frame
            for (dy in -ry..ry) {
                for (dx in -rx..rx) {
                    val nx = dx.toFloat() / rx
                    val ny = dy.toFloat() / ry
                    if (nx * nx + ny * ny <= 1f) {
                        val px = cx + dx
                        val py = cy + dy
                        if (px in 1 until w - 1 && py in 1 until h - 1) {
                            pm.drawPixel(px, py, eyeColor)
                        }
                    }
                }
            }

            val pr = maxOf(2, (minOf(w, h) * 0.11f).toInt())
            for (dy in -pr..pr) {
                for (dx in -pr..pr) {
                    if (dx * dx + dy * dy <= pr * pr) {
                        val px = cx + dx
                        val py = cy + dy
                        if (px in 1 until w - 1 && py in 1 until h - 1) {
                            pm.drawPixel(px, py, pupilColor)
                        }
                    }
                }
            }

            // Crossed-out eye: a two-pixel diagonal slash
            if (!on) {
                val slashColor = Color.rgba8888(1f, 0.45f, 0.35f, 0.7f)
                val len = w - 12
                for (i in 0 until len) {
                    val px = i + 6
                    var py = (h - 12) * i / len + 6
                    if (px in 0 until w && py in 0 until h) {
                        pm.drawPixel(px, py, slashColor)
                    }
                    py++
                    if (px in 0 until w && py in 0 until h) {
                        pm.drawPixel(px, py, slashColor)
                    }
                }
            }

            val tex = Texture(pm)
            reg(tex)
            tex.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear)
            pm.dispose()
            return TextureRegionDrawable(TextureRegion(tex))
        }

        fun vignetteRegion(w: Int, h: Int, strength: Float): TextureRegion {
            val pm = Pixmap(w, h, Pixmap.Format.RGBA8888)
            pm.setColor(0f, 0f, 0f, 0f)
            pm.fill()
            val cx = w / 2f
            val cy = h / 2f
            for (y in 0 until h) {
                for (x in 0 until w) {
                    val a = ((maxOf(abs((x - cx) / cx), abs((y - cy) / cy)) - 0.52f) / 0.48f)
                        .coerceIn(0f, 1f) * strength
                    if (a > 0f) {
                        pm.drawPixel(x, y, Color.rgba8888(0f, 0f, 0f, a))
                    }
                }
            }
            val tex = Texture(pm)
            reg(tex)
            tex.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear)
            pm.dispose()
            return TextureRegion(tex)
        }

        fun scanlinesRegion(w: Int, h: Int, alpha: Float, step: Int): TextureRegion {
            val pm = Pixmap(w, h, Pixmap.Format.RGBA8888)
            pm.setColor(0f, 0f, 0f, 0f)
            pm.fill()
            pm.setColor(0f, 0f, 0f, alpha)
            for (y in 0 until h step step) {
                pm.drawLine(0, y, w - 1, y)
            }
            val tex = Texture(pm)
            reg(tex)
            tex.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear)
            pm.dispose()
            return TextureRegion(tex)
        }

        private fun fillBorder(pm: Pixmap, w: Int, h: Int, t: Int) {
            pm.fillRectangle(0, h - t, w, t)
            pm.fillRectangle(0, 0, w, t)
            pm.fillRectangle(0, 0, t, h)
            pm.fillRectangle(w - t, 0, t, h)
        }

        private fun drawRect(pm: Pixmap, x: Int, y: Int, w: Int, h: Int, t: Int) {
            pm.fillRectangle(x, y + h - t, w, t)
            pm.fillRectangle(x, y, w, t)
            pm.fillRectangle(x, y, t, h)
            pm.fillRectangle(x + w - t, y, t, h)
        }

        private fun reg(t: Texture) {
            createdTextures.add(t)
        }

        fun dirtyDividerDrawable(w: Int, h: Int): Drawable {
            val pm = Pixmap(w, h, Pixmap.Format.RGBA8888)
            pm.setColor(0f, 0f, 0f, 0f)
            pm.fill()
            val mid = h / 2
            for (x in 0 until w) {
                pm.drawPixel(x, mid, Color.rgba8888(1f, 1f, 1f, MathUtils.random() * 0.08f + 0.22f))
            }
            val specks = w / 3
            for (n in 0 until specks) {
                pm.drawPixel(
                    MathUtils.random(0, w - 1), MathUtils.random(mid - 1, mid + 1),
                    Color.rgba8888(1f, 1f, 1f, MathUtils.random() * 0.15f + 0.05f)
                )
            }
            // Short transparent gaps make the line look worn
            val gaps = w / 18
            for (n in 0 until gaps) {
                val gx = MathUtils.random(0, w - 4)
                val len = MathUtils.random(1, 3)
                for (k in 0..len) {
                    pm.drawPixel(gx + k, mid, 0)
                }
            }
            val tex = Texture(pm)
            reg(tex)
            tex.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear)
            pm.dispose()
            return TextureRegionDrawable(TextureRegion(tex))
        }
    }
}
