/*
 * Owns one instance of each screen and switches the application between them through
 * appContext.setScreen, logging each switch to stdout. init() must run before any set* call,
 * because the fields stay null until then. init() builds all the screens up front and then opens
 * the connection screen.
 */
package com.belvofen.pzocore.screens

import com.belvofen.pzocore.AppContext
import com.belvofen.pzocore.game.GameState

class ScreenManager(private val appContext: AppContext, val gameState: GameState) {
    private var loadingScreen: LoadingScreen? = null
    private var connectScreen: ConnectScreen? = null
    private var menuScreen: MenuScreen? = null
    private var gameScreen: GameScreen? = null
    private var editorScreen: UiEditorScreen? = null

    fun init() {
        // Each screen is created once and reused on every later switch, so state kept in a screen
        // survives leaving it and returning.
        loadingScreen = LoadingScreen(gameState)
        connectScreen = ConnectScreen(gameState)
        menuScreen = MenuScreen(gameState)
        gameScreen = GameScreen(gameState)
        editorScreen = UiEditorScreen(gameState)

        setConnectionScreen()
    }

    fun setLoadingScreen() {
        println("setLoadingScreen")
        appContext.setScreen(loadingScreen)
    }

    fun setConnectionScreen() {
        println("setConnectionScreen")
        appContext.setScreen(connectScreen)
    }

    fun setMenuScreen() {
        println("setMenuScreen")
        appContext.setScreen(menuScreen)
    }

    fun setGameScreen() {
        println("setGameScreen")
        appContext.setScreen(gameScreen)
    }

    fun setEditorScreen() {
        println("setEditorScreen")
        appContext.setScreen(editorScreen)
    }
}
