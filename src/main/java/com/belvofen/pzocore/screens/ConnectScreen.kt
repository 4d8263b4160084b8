/*
 * Shows the connection screen: it builds a fixed 1280×720 stage with a background, a status label,
 * hidden download and visible exit buttons, and a version badge. Each show() resets connection and
 * squad state, registers a handshake callback, then starts connecting. On success the callback
 * hides the buttons, starts ping-pong, and loads dynamic then static map objects before switching
 * to the menu. An outdated version instead resets the connection and reveals the download button.
 * render() pumps incoming data every frame, and after 35 seconds of waiting it swaps the label for
 * a hint.
 */
package com.belvofen.pzocore.screens

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.Screen
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.Group
import com.badlogic.gdx.scenes.scene2d.Stage
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.TextButton
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.belvofen.pzocore.connection.ConnectHandshakeResult
import com.belvofen.pzocore.game.GameState
import com.belvofen.pzocore.localization.tr
import com.belvofen.pzocore.ui.VersionBadge
import com.belvofen.pzocore.utils.MobileUi

class ConnectScreen(var game: GameState) : Screen {
    private val stage: Stage = Stage(MobileUi.createUiViewport(1280f, 720f))
    private var background: Image
    private var backButton: TextButton
    private lateinit var downloadButton: TextButton
    private var labelConnect: Label
    private val versionBadge: Group

    /**
     * Set by show() and read by render() to measure how long the client has waited; it stays 0
     * until show() runs.
     */
    private var connectStartedAtMs = 0L

    // Выставляется, когда текст ожидания больше не нужно заменять подсказкой о долгом подключении.
    internal var longWaitHintShown = false

    init {
        labelConnect = Label(tr("Ожидание подключения к серверу"), game.skin)
        labelConnect.setColor(1f, 1f, 1f, 1f)
        labelConnect.setAlignment(2)
        // Centers the label on x=600 using its width for the initial text. For example, a width of
        // 300 puts it at x=450. Later setText calls do not re-center it.
        labelConnect.setPosition(600f - labelConnect.width / 2f, 350f)

        background = Image(Texture(Gdx.files.internal("menu/menufon.png")))
        backButton = TextButton(tr("выход"), game.skin)
        backButton.addListener(object : ClickListener() {
            override fun clicked(event: InputEvent, x: Float, y: Float) {
                Gdx.app.exit()
                super.clicked(event, x, y)
            }
        })
        backButton.setPosition(535f, 260f)
        backButton.setSize(150f, 45f)
        backButton.setVisible(true)

        versionBadge = VersionBadge.create(game.skin)
        versionBadge.setPosition(
            1280f - versionBadge.width - 22f,
            720f - versionBadge.height - 18f
        )

        downloadButton = TextButton(tr("Скачать"), game.skin)
        downloadButton.addListener(object : ClickListener() {
            override fun clicked(event: InputEvent, x: Float, y: Float) {
                Gdx.net.openURI("https://download.example")
                super.clicked(event, x, y)
            }
        })
        downloadButton.setPosition(535f, 315f)
        downloadButton.setSize(150f, 45f)
        downloadButton.setVisible(false)

        stage.addActor(background)
        stage.addActor(labelConnect)
        stage.addActor(downloadButton)
        stage.addActor(backButton)
        stage.addActor(versionBadge)
        // Input is routed to this stage at construction; show() does not reassign it.
        Gdx.input.inputProcessor = stage
    }

    override fun show() {
        // Restarting the timer and flag on every show() gives each connection attempt a fresh
        // 35-second window before the hint appears.
        connectStartedAtMs = System.currentTimeMillis()
        longWaitHintShown = false
        game.connection.resetConnectionState()
        game.resetSquadAndInviteState()
        downloadButton.setVisible(false)
        // The callback is registered before tryConnect() so that the handshake result has a
        // handler when it comes in.
        game.connection.setOnConnect { resp ->
            when (resp) {
                is ConnectHandshakeResult.Success -> {
                    game.contextCall {
                        // Setting the flag stops render() from overwriting the loading text with
                        // the no-response hint.
                        longWaitHintShown = true
                        backButton.setVisible(false)
                        downloadButton.setVisible(false)
                        labelConnect.setText(tr("Загрузка игровых ресурсов..."))
                    }
                    game.connection.startPingPong()
                    // Сначала динамические объекты карты, затем статические, после чего переход в меню.
                    game.loadDynamicObjects("maps/island/objects_serv") {
                        game.loadStaticObjects("maps/island/objects") {
                            game.contextCall {
                                labelConnect.setText(tr("Готово"))
                                game.screenManager.setMenuScreen()
                            }
                        }
                    }
                }
                is ConnectHandshakeResult.BadVersionLegacy, is ConnectHandshakeResult.NeedsUpdate -> {
                    // The connection state is reset here but no reconnect is started, so the
                    // screen stays on the download prompt.
                    game.connection.resetConnectionState()
                    game.contextCall {
                        labelConnect.setText(tr("Версия клиента устарела, скачайте новый"))
                        downloadButton.setVisible(true)
                    }
                }
                else -> {}
            }
        }
        game.connection.tryConnect()
    }

    override fun render(delta: Float) {
        // Draining incoming data here keeps the connection processed every frame before the stage
        // is updated and drawn.
        game.connection.pumpIncoming(200)
        if (!longWaitHintShown) {
            val txt = labelConnect.text.toString()
            val waiting = txt.contains("Ожидание подключения")
            val elapsed = System.currentTimeMillis() - connectStartedAtMs
            // The hint only replaces text that still contains the waiting phrase. For example,
            // with show() at time T, the first frame after T+35,000 ms swaps the label once, and
            // the flag then blocks any repeat.
            if (waiting && elapsed > 35_000) {
                longWaitHintShown = true
                labelConnect.setText(
                    tr("Нет ответа сервера. Проверьте интернет, VPN и что клиент не заблокирован. Повтор подключения…")
                )
            }
        }
        stage.act(delta)
        stage.draw()
    }

    override fun resize(width: Int, height: Int) {
        // Passing true re-centers the camera on the 1280×720 UI space after each resize.
        stage.viewport.update(width, height, true)
    }

    override fun pause() {}

    override fun resume() {}

    override fun hide() {}

    override fun dispose() {}
}
