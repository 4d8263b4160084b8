package com.belvofen.pzocore

import com.badlogic.gdx.ApplicationAdapter
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.backends.headless.HeadlessApplication
import com.badlogic.gdx.graphics.GL20
import com.belvofen.binco.BincoDecoder
import com.belvofen.binco.BincoInterface
import com.belvofen.pzocore.game.GameState
import java.lang.reflect.Proxy
import java.net.InetAddress
import java.net.ServerSocket

/**
 * One headless libGDX app per test JVM (Gdx.app, Gdx.files), and a loopback server socket the
 * client's address points at; the address is set here, before any test loads Connection.
 * Gdx.gl is a GL20 whose calls do nothing and return 0, so textures can be built from real files.
 */
object TestGdx {
    val server = ServerSocket(0, 50, InetAddress.getLoopbackAddress())

    init {
        System.setProperty("pzo.host", "127.0.0.1")
        System.setProperty("pzo.port", server.localPort.toString())
        HeadlessApplication(object : ApplicationAdapter() {})
        Gdx.gl = Proxy.newProxyInstance(GL20::class.java.classLoader, arrayOf(GL20::class.java)) { _, m, _ ->
            when (m.returnType) {
                Int::class.javaPrimitiveType -> 0
                Boolean::class.javaPrimitiveType -> false
                Float::class.javaPrimitiveType -> 0f
                else -> null
            }
        } as GL20
        Gdx.gl20 = Gdx.gl
    }

    /** GameState as AppContext builds it, without onCreate (which loads the skin and textures). */
    fun gameState() = GameState(AppContext())

    /** A server message as the client takes it: encoded, decoded, then routed through HandlersRouter. */
    fun push(state: GameState, msg: BincoInterface) = state.responseHandler.route(BincoDecoder.decode(msg.toMessage()))
}
