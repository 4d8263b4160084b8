/*
 * Shows a background image and a status label while the game preloads resources, then hands
 * control to the connection screen. show() starts the preload once, and its completion callback
 * switches screens through game.contextCall. Until then, render() keeps draining incoming
 * connection traffic and drawing the stage.
 */
package com.belvofen.pzocore.screens

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.Screen
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.scenes.scene2d.Stage
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.belvofen.pzocore.game.GameState
import com.belvofen.pzocore.localization.tr
import com.belvofen.pzocore.utils.MobileUi

class LoadingScreen(internal val game: GameState) : Screen {
    private val background = Image(Texture(Gdx.files.internal("menu/menufon.png")))
    private val label = Label(tr("Загрузка ресурсов..."), game.skin).apply {
        color = Color.WHITE
        setPosition(600 - width / 2, 350f)
    }
    private val stage = Stage(MobileUi.createUiViewport(1280f, 720f)).apply {
        addActor(background)
        addActor(label)
    }

    private var started = false

    init {
        // Input goes to this stage as soon as the screen is constructed, not when it is shown.
        Gdx.input.inputProcessor = stage
    }

    override fun show() {
        // The flag stops a repeated show() from starting a second preload.
        if (started) return
        started = true
        game.preloadResources {
            game.contextCall {
                game.screenManager.setConnectionScreen()
            }
        }
    }

    override fun render(delta: Float) {
        game.connection.pumpIncoming(maxPerFrame = 50)
        stage.act(delta)
        stage.draw()
    }

    override fun resize(width: Int, height: Int) {
        stage.viewport.update(width, height, true)
    }

    override fun dispose() {}

    override fun hide() {}
    override fun pause() {}
    override fun resume() {}
}
