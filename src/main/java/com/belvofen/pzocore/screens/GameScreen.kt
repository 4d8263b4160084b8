/*
 * Runs the in-game screen. Each frame it pumps network input and falls back to the connection
 * screen once the ping is no longer current. Otherwise it advances world, HUD, weather and sounds,
 * places the camera, and draws world, overlays and HUD in that order. The camera follows the
 * hero's Player object with smoothing. It first removes last frame's shake and sway, then adds
 * this frame's. When the player is idle it holds within a deadband. It then snaps to the screen
 * pixel grid and clamps to the map. The disconnect message goes out at most once across ping loss,
 * hide and dispose.
 */
package com.belvofen.pzocore.screens

import com.badlogic.gdx.Application
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.Input
import com.badlogic.gdx.Screen
import com.badlogic.gdx.graphics.GL20
import com.badlogic.gdx.graphics.OrthographicCamera
import com.badlogic.gdx.graphics.g2d.SpriteBatch
import com.badlogic.gdx.graphics.glutils.ShapeRenderer
import com.badlogic.gdx.math.Matrix4
import com.badlogic.gdx.math.Vector3
import com.belvofen.pzocore.connection.ClientConnLog
import com.belvofen.pzocore.entities.Hero
import com.belvofen.pzocore.game.GameState
import com.belvofen.pzocore.game.TunnelRadiationGlow
import com.belvofen.pzocore.game.WinterDecor
import com.belvofen.pzocore.map.Map
import com.belvofen.pzocore.mapobjects.units.Player
import com.belvofen.pzocore.ui.hud.Hud
import com.belvofen.pzocore.utils.ClientSettings
import com.belvofen.pzocore.utils.Sounds
import com.belvofen.pzoprotocol.CrashReportRequestBin
import kotlin.math.floor
import kotlin.math.roundToInt
import kotlin.random.Random

class GameScreen(val gameState: GameState) : Screen {

    /**
     * Both stay null until show succeeds; render and act return early while level is null, so
     * nothing is drawn before show.
     */
    var level: Map? = null
    var hud: Hud? = null

    private lateinit var shapeRenderer: ShapeRenderer

    /**
     * Never reset, so after the first disconnect this instance sends no further one.
     */
    private var disconnectSent = false
    /** Смещение тряски, применённое к камере в прошлом кадре; вычитается в начале кадра (см. render). */
    private var appliedRecoilX = 0f
    private var appliedRecoilY = 0f
    var tx = 0f
    var ty = 0f
    /**
     * Wall-clock millis of the last pause; 0 means no pause is pending. The threshold is 5 × 60 ×
     * 1000 = 300000 ms.
     */
    private var pauseTimeMs = 0L
    private val pauseThresholdMs = 5 * 60 * 1000L
    /**
     * Set by show so the first camera frame jumps straight to the player instead of easing in from
     * the origin.
     */
    private var cameraJustInitialized = false

    /** Если не NaN — значение X камеры, на котором мы «прибили» её в режиме покоя (идл). */
    private var camIdleHoldX = Float.NaN
    /** То же для Y — пока цель не уедет за дедбенд, камера не дёрнется. */
    private var camIdleHoldY = Float.NaN

    var touch: Vector3 = Vector3()

    private val worldW = 800f
    private val worldH = 400f

    /**
     * Starts with the same 1375×875 size that syncCameraViewportToScreen falls back to; render
     * overwrites it every frame.
     */
    private val camera = OrthographicCamera(1375f, 875f).apply {
        position.set(0f, 0f, 0f)
        update()
    }


    private val spriteBatch = SpriteBatch()
    private val tunnelGlow = TunnelRadiationGlow()

    /** Таймер редких фоновых звуков фауны. */
    private var faunaGromTimer = 0f
    /**
     * Uniform in [28, 800) seconds, since nextFloat is in [0, 1); act redraws it after each fauna
     * sound.
     */
    private var faunaGromInterval = Random.nextFloat() * (800f - 28f) + 28f

    /**
     * Удерживает камеру в границах карты; если карта уже видимой области — центрирует её по этой оси.
     */
    private fun clampCameraToMap() {
        val mw = gameState.minimapWorldWidth
        val mh = gameState.minimapWorldHeight
        // A zero or negative map size means no extents are known, so the camera is left unclamped.
        if (mw <= 0 || mh <= 0) return
        val hx = camera.viewportWidth * 0.5f
        val hy = camera.viewportHeight * 0.5f
        val ox = gameState.minimapOriginWorldX
        val oy = gameState.minimapOriginWorldY
        val minCx = ox + hx
        val maxCx = ox + mw - hx
        val minCy = oy + hy
        val maxCy = oy + mh - hy
        // Example: ox = 0, mw = 1000 and a 1375-wide viewport give minCx 687.5 and maxCx 312.5;
        // the range is empty, so the camera centres at 500.
        if (maxCx < minCx) camera.position.x = ox + mw * 0.5f
        else camera.position.x = camera.position.x.coerceIn(minCx, maxCx)
        if (maxCy < minCy) camera.position.y = oy + mh * 0.5f
        else camera.position.y = camera.position.y.coerceIn(minCy, maxCy)
    }

    override fun resume() {
        val now = System.currentTimeMillis()
        // Only a pause longer than five minutes forces a ping recheck; a zero pauseTimeMs means
        // resume came without a recorded pause.
        if (pauseTimeMs > 0 && now - pauseTimeMs > pauseThresholdMs) {
            gameState.connection.forceRecheckPing()
        }
        // Трассировка жизненного цикла приложения.
        ClientConnLog.log(
            "APP_RESUME",
            "пауза была ${if (pauseTimeMs > 0) (now - pauseTimeMs)/1000 else 0L} с"
        )
        // Cleared so a later resume without a pause is not measured against a stale time.
        pauseTimeMs = 0L
        hud?.onGameResume()
        // Android: после возврата пересчитываем размеры HUD.
        if (Gdx.app.type == Application.ApplicationType.Android) {
            // Deferred to the render thread's next loop so the HUD gets the restored surface size;
            // a zero width or height is skipped.
            Gdx.app.postRunnable {
                val w = Gdx.graphics.width
                val h = Gdx.graphics.height
                if (w > 0 && h > 0) hud?.resize(w, h)
            }
        }
    }

    override fun show() {
        try {
        // Created here, not at construction; dispose checks isInitialized for this reason.
        shapeRenderer = ShapeRenderer().apply { setAutoShapeType(true) }
        Gdx.input.setCatchKey(Input.Keys.BACK, true) // чтобы Android back обрабатывался и не закрывал приложение


        level = Map(gameState, gameState.skin, camera)
        hud   = Hud(gameState.skin, gameState)
        // Published on gameState so other code reaches the HUD through the shared state.
        gameState.hud = hud

        gameState.hero?.requestMailbox()

        // Общая камера мира в [GameState.worldCamera].
        gameState.worldCamera = camera
        ClientSettings.ensureLoaded()
        ClientSettings.applyTo(gameState)
        Sounds.startGameAmbient(false)
        cameraJustInitialized = true
        } catch (ex: Throwable) {
            // Any failure is reported: the trace is cut to 1400 characters plus a marker, send
            // errors are swallowed, and the app exits.
            ex.printStackTrace()
            try {
                val raw = "[GameScreen.show] ${ex.stackTraceToString()}"
                val report = if (raw.length > 1400) raw.take(1400) + "\n...[truncated]" else raw
                gameState.connection.send(CrashReportRequestBin(report))
            } catch (_: Throwable) {}
            // Без Map/HUD экран неработоспособен — закрываем приложение.
            Gdx.app.exit()
        }
    }

    override fun render(delta: Float) {
        // Incoming packets are processed before the ping check, so anything received this frame
        // counts toward it.
        gameState.connection.pumpIncomingAdaptive()

        // On a stale ping the screen disconnects once and stops walking sound. It clears
        // connection, squad and cache state, switches screens, and returns without drawing.
        if (!gameState.connection.isActualPing()) {
            sendDisconnectOnce()
            Sounds.stopWalking()
            gameState.connection.resetConnectionState()
            gameState.resetSquadAndInviteState()
            gameState.resetFactionClanQuestClientCache()
            gameState.screenManager.setConnectionScreen()
            return
        }
        val currentLevel = level ?: return
        val currentHero  = gameState.hero ?: return

        act(delta)

        Gdx.gl.glClearColor(0f, 0f, 0f, 1f)
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT)

        // Погода/эффекты симуляций
        gameState.weatherState.update(delta)

        // Звуки
        Sounds.update(delta)

        // The viewport is resized before positioning, so the clamp below uses this frame's size.
        syncCameraViewportToScreen(currentHero, Gdx.graphics.width, Gdx.graphics.height)

        // Without the hero's Player object the camera keeps its last position, but the world is
        // still drawn.
        val pl = gameState.hero?.let { h ->
            gameState.remoteObjectProcessor.getObject(h.playerId) as? com.belvofen.pzocore.mapobjects.units.Player
        }
        if (pl != null) {
            val idleCam = pl.currentState is Player.State.IDLE || pl.currentState is Player.State.Blocked
            val cx0 = pl.x + 22f
            var cy0 = pl.y + 19f
            if (GameCameraView.isArenaLoggiaY(gameState.currentMapId, pl.y)) cy0 += 340f
            // While idle the target rounds to quarter units, e.g. 100.37 × 4 = 401.48 → 401 →
            // 100.25, so sub-quarter jitter does not move it.
            val cx = if (idleCam) (cx0 * 4f).roundToInt() / 4f else cx0
            val cy = if (idleCam) (cy0 * 4f).roundToInt() / 4f else cy0
            // Сначала убираем смещение тряски прошлого кадра.
            camera.position.x -= appliedRecoilX
            camera.position.y -= appliedRecoilY
            if (cameraJustInitialized) {
                camera.position.x = cx
                camera.position.y = cy
                appliedRecoilX = 0f
                appliedRecoilY = 0f
                camIdleHoldX = Float.NaN
                camIdleHoldY = Float.NaN
                clampCameraToMap()
                cameraJustInitialized = false
                camera.update()
            } else {
                // Плавное следование камеры за игроком.
                val followSpeed = if (idleCam) 2.85f else 5f
                // Moves a fraction followSpeed × delta of the remaining gap, e.g. a gap of 100 at
                // speed 5 and delta 1/60 gives a step of about 8.33.
                var ex = (cx - camera.position.x) * followSpeed * delta
                var ey = (cy - camera.position.y) * followSpeed * delta
                if (idleCam) {
                    // Tiny idle steps are dropped so the camera settles instead of creeping
                    // forever.
                    if (kotlin.math.abs(ex) < 0.0008f) ex = 0f
                    if (kotlin.math.abs(ey) < 0.0008f) ey = 0f
                }
                camera.position.x += ex
                camera.position.y += ey
                // ─── Screen-space feedback ──────
                val hpNorm = (pl.life.life / pl.life.maxLife.coerceAtLeast(1f)).coerceIn(0f, 1f)
                val aliveFb = pl.currentState !is Player.State.Dead && pl.life.life > 0f
                gameState.combatScreenFeedback.update(delta, hpNorm, aliveFb)
                // ─── Тряска камеры от отдачи
                gameState.recoilCameraShake.update(delta)
                val (wx, wy) = gameState.recoilCameraShake.offset()
                val (smx, smy) = gameState.combatScreenFeedback.cameraOffset(hpNorm, aliveFb)
                camera.position.x += wx + smx
                camera.position.y += wy + smy
                // Фиксируем применённое смещение, чтобы на следующем кадре вычесть его в самом начале.
                appliedRecoilX = wx + smx
                appliedRecoilY = wy + smy
                // ─── Покачивание камеры (алкоголь)
                if (pl.hasDrunkDebuff) {
                    // The sway reaches at most about 10.5 × 1.38 ≈ 14.5 units in X and 10.5 × 1.10
                    // ≈ 11.6 in Y. It is added to appliedRecoil so it is removed next frame too.
                    // The phase resets to 0 once the debuff ends.
                    gameState.drunkCameraPhase += delta * 1.35f
                    val t = gameState.drunkCameraPhase
                    val swayX = kotlin.math.sin(1.65f * t) * 10.5f +
                        kotlin.math.sin(3.15f * t + 0.9f) * 10.5f * 0.38f
                    val swayY = kotlin.math.cos(1.35f * t) * 10.5f * 0.82f +
                        kotlin.math.cos(2.75f * t + 0.4f) * 10.5f * 0.28f
                    camera.position.x += swayX
                    camera.position.y += swayY
                    appliedRecoilX += swayX
                    appliedRecoilY += swayY
                } else if (gameState.drunkCameraPhase != 0f) {
                    gameState.drunkCameraPhase = 0f
                }
                // Размер экранного пикселя в мировых единицах; позиция камеры выравнивается по нему.
                val worldUnitsPerPixelX = camera.viewportWidth / Gdx.graphics.width.coerceAtLeast(1)
                val worldUnitsPerPixelY = camera.viewportHeight / Gdx.graphics.height.coerceAtLeast(1)
                // Дедбенд в покое: мелкие смещения камеры игнорируются, чтобы она не дрожала.
                var cxNew = camera.position.x
                var cyNew = camera.position.y
                if (idleCam) {
                    val deadband = 0.055f
                    // NaN means no held position. A drift of 0.055 units or more moves the hold,
                    // smaller drift keeps it, and leaving idle clears both axes.
                    if (camIdleHoldX.isNaN() || kotlin.math.abs(cxNew - camIdleHoldX) >= deadband) {
                        camIdleHoldX = cxNew
                    } else {
                        cxNew = camIdleHoldX
                    }
                    if (camIdleHoldY.isNaN() || kotlin.math.abs(cyNew - camIdleHoldY) >= deadband) {
                        camIdleHoldY = cyNew
                    } else {
                        cyNew = camIdleHoldY
                    }
                } else {
                    camIdleHoldX = Float.NaN
                    camIdleHoldY = Float.NaN
                }
                // Floors onto the pixel grid, e.g. 100.3 with 0.5 units per pixel becomes 100.0.
                // Clamping comes after, so a clamped edge may sit off the grid.
                camera.position.x = floor(cxNew / worldUnitsPerPixelX) * worldUnitsPerPixelX
                camera.position.y = floor(cyNew / worldUnitsPerPixelY) * worldUnitsPerPixelY
                clampCameraToMap()

                // ─── Экранная тряска (эмиссия) ──────────────
                gameState.emissionPhaseShakeBurst?.let { (sx, sy) ->
                    camera.position.x += sx
                    camera.position.y += sy
                    gameState.emissionPhaseShakeBurst = null
                }
                // ─── Тряска камеры на фазе 4 ────────────
                if (gameState.emissionPhase == 4) {
                    // During phase 4 each axis jitters by a fresh random amount in [-4, 4) every
                    // frame.
                    val shakeAmt = 4f
                    camera.position.x += (Random.nextFloat() * 2f - 1f) * shakeAmt
                    camera.position.y += (Random.nextFloat() * 2f - 1f) * shakeAmt
                }
                camera.update()
            }
        }

        // Both renderers share the world camera for map, hero, rain and glow.
        shapeRenderer.projectionMatrix = camera.combined
        spriteBatch.projectionMatrix   = camera.combined

        // Мировой рендер
        spriteBatch.begin()
        // Draw order in this batch is map, winter decor, hero, rain, then tunnel glow, so later
        // ones paint on top.
        currentLevel.draw(spriteBatch, shapeRenderer)
        WinterDecor.draw(spriteBatch, gameState.currentMapId)
        currentHero.draw(spriteBatch, delta, currentLevel.drawers)

        // Дождь рисуем через spriteBatch
        gameState.weatherState.renderRain(spriteBatch, camera)

        tunnelGlow.render(spriteBatch, camera, gameState.currentMapId)
        spriteBatch.end()

        // Оверлей
        currentLevel.overlayDraw(spriteBatch, shapeRenderer)

        val fullW = Gdx.graphics.width.toFloat()
        val fullH = Gdx.graphics.height.toFloat()
        if (fullW > 1f && fullH > 1f) {
            // Screen-space projection with the origin at the top-left and Y growing downward. It
            // is skipped when the window is 1 pixel or smaller.
            spriteBatch.projectionMatrix = Matrix4().setToOrtho2D(0f, fullH, fullW, -fullH)
            spriteBatch.begin()
            gameState.combatScreenFeedback.drawOverlay(spriteBatch, fullW, fullH)
            spriteBatch.end()
        }

        // HUD
        hud?.draw()
        shapeRenderer.flush()
    }

    private fun syncCameraViewportToScreen(currentHero: Hero?, screenW: Int, screenH: Int) {
        // The base size comes from the hero, or 1375×875 without one. It is scaled by the map
        // factor and fitted to the screen, with each screen side at least 1.
        val (baseW, baseH) = if (currentHero != null) {
            GameCameraView.viewportWorldWidthHeight(currentHero)
        } else {
            1375f to 875f
        }
        val z = GameCameraView.mapViewportScale(gameState.currentMapId)
        val (vw, vh) = GameCameraView.fitWorldViewport(
            baseW * z,
            baseH * z,
            screenW.toFloat().coerceAtLeast(1f),
            screenH.toFloat().coerceAtLeast(1f),
        )
        camera.viewportWidth = vw
        camera.viewportHeight = vh
    }

    override fun resize(width: Int, height: Int) {
        syncCameraViewportToScreen(gameState.hero, width, height)
        // setToOrtho also moves the camera to half the viewport; the next render eases it back
        // toward the player, since cameraJustInitialized is not set here.
        camera.setToOrtho(false, camera.viewportWidth, camera.viewportHeight)
        camera.update()
        hud?.resize(width, height)
    }

    override fun pause() {
        ClientConnLog.log("APP_PAUSE", "приложение свёрнуто/потеряло фокус (на Android сеть может заснуть)")
        // Read by resume to measure how long the app was away.
        pauseTimeMs = System.currentTimeMillis()
    }

    override fun hide()    { sendDisconnectOnce() }

    override fun dispose() {
        sendDisconnectOnce()
        // Each dispose is guarded on its own so one failure does not skip the rest; the shape
        // renderer is only disposed if show created it.
        try { if (::shapeRenderer.isInitialized) shapeRenderer.dispose() } catch (_: Exception) {}
        try { spriteBatch.dispose() } catch (_: Exception) {}
        try { tunnelGlow.dispose() } catch (_: Exception) {}
    }

    private fun sendDisconnectOnce() {
        if (disconnectSent) return
        disconnectSent = true
        gameState.connection.sendDisconnect()
    }

    /** Обновление мира и HUD; время от времени проигрывает фоновый звук фауны. */
    private fun act(delta: Float) {
        // The sound listener follows the player's position so positional sounds are heard relative
        // to them.
        val gameMap = level ?: return
        Sounds.currentMapId = gameState.currentMapId
        gameState.hero?.let { h ->
            (gameState.remoteObjectProcessor.getObject(h.playerId) as? com.belvofen.pzocore.mapobjects.units.Player)?.let { p ->
                Sounds.setListenerWorldPosition(p.x, p.y)
            }
        }
        hud?.act(delta)
        gameMap.act(delta)

        faunaGromTimer += delta
        // The timer restarts and a new interval is drawn even when sound effects are off; only the
        // playback is skipped.
        if (faunaGromTimer >= faunaGromInterval) {
            faunaGromTimer = 0f
            faunaGromInterval = Random.nextFloat() * (800f - 28f) + 28f
            if (Sounds.sfxEnabled) Sounds.playRandomFaunaGrom(0.4f)
        }
    }

    fun switchMap(lvl: Int, hx: Int, hy: Int) {

    }
}
