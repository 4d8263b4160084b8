package com.belvofen.pzocore

import com.badlogic.gdx.ApplicationAdapter
import com.badlogic.gdx.backends.headless.HeadlessApplication
import com.belvofen.pzocore.game.GameState
import java.net.InetAddress
import java.net.ServerSocket

/**
 * One headless libGDX app per test JVM (Gdx.app, Gdx.files), and a loopback server socket the
 * client's address points at; the address is set here, before any test loads Connection.
 */
object TestGdx {
    val server = ServerSocket(0, 50, InetAddress.getLoopbackAddress())

    init {
        System.setProperty("pzo.host", "127.0.0.1")
        System.setProperty("pzo.port", server.localPort.toString())
        HeadlessApplication(object : ApplicationAdapter() {})
    }

    /** GameState as AppContext builds it, without onCreate (which loads the skin and textures). */
    fun gameState() = GameState(AppContext())
}
