package com.belvofen.pzocore

import com.badlogic.gdx.ApplicationAdapter
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.backends.headless.HeadlessApplication
import com.badlogic.gdx.graphics.GL20
import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.scenes.scene2d.Actor
import com.badlogic.gdx.scenes.scene2d.Group
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.utils.Layout
import com.belvofen.binco.BincoDecoder
import com.belvofen.binco.BincoInterface
import com.belvofen.pzocore.game.GameState
import java.lang.reflect.Proxy
import java.net.InetAddress
import java.net.ServerSocket
import java.nio.IntBuffer

/**
 * One headless libGDX app per test JVM (Gdx.app, Gdx.files), and a loopback server socket the
 * client's address points at; the address is set here, before any test loads Connection.
 * Gdx.gl is a GL20 whose calls do nothing and return 0, so textures can be built from real files;
 * shaders compile and buffers get a name, so a SpriteBatch (a Stage, the Hud) can be built too.
 */
object TestGdx {
    /**
     * Port 0 lets the OS pick a free port, and the socket is bound to loopback only.
     */
    val server = ServerSocket(0, 50, InetAddress.getLoopbackAddress())

    init {
        // This must run before Connection is loaded, or it will have read other values.
        System.setProperty("pzo.host", "127.0.0.1")
        System.setProperty("pzo.port", server.localPort.toString())
        // Building the headless app sets Gdx.app and Gdx.files.
        HeadlessApplication(object : ApplicationAdapter() {})
        // The proxy is assigned after the app is built, so it is the GL in use. Compile and link
        // status read 1 so shaders are accepted, and every other queried parameter reads 0.
        Gdx.gl = Proxy.newProxyInstance(GL20::class.java.classLoader, arrayOf(GL20::class.java)) { _, m, args ->
            if (m.name == "glGetShaderiv" || m.name == "glGetProgramiv") {
                (args[2] as IntBuffer).put(0, if (args[1] == GL20.GL_COMPILE_STATUS || args[1] == GL20.GL_LINK_STATUS) 1 else 0)
            }
            when (m.returnType) {
                // glCreate* and glGen* return 1, because 0 means no object in GL.
                Int::class.javaPrimitiveType -> if (m.name.startsWith("glCreate") || m.name.startsWith("glGen")) 1 else 0
                Boolean::class.javaPrimitiveType -> false
                Float::class.javaPrimitiveType -> 0f
                else -> null
            }
        } as GL20
        // Both fields point at the same proxy, so code using either one reaches it.
        Gdx.gl20 = Gdx.gl
    }

    /** GameState as AppContext builds it, without onCreate (which loads the skin and textures). */
    fun gameState() = GameState(AppContext())

    /** A server message as the client takes it: encoded, decoded, then routed through HandlersRouter. */
    fun push(state: GameState, msg: BincoInterface) = state.responseHandler.route(BincoDecoder.decode(msg.toMessage()))

    /** [root] and every actor under it. */
    fun actors(root: Actor): Sequence<Actor> = sequence {
        yield(root)
        // Children are copied first, so changes to the tree during the walk do not disturb it.
        if (root is Group) root.children.toList().forEach { yieldAll(actors(it)) }
    }

    fun texts(root: Actor) = actors(root).filterIsInstance<Label>().map { it.text.toString() }.toList()

    /**
     * Throws if no label has exactly this text.
     */
    fun label(root: Actor, text: String): Label = actors(root).filterIsInstance<Label>().first { it.text.toString() == text }

    /** A press and release on the middle of [actor], laid out first as a frame's draw would. */
    fun click(actor: Actor) {
        // Layouts are validated from the root down, so parents size the actor before its middle is
        // taken.
        generateSequence(actor) { it.parent }.toList().asReversed().forEach { (it as? Layout)?.validate() }
        val at = actor.localToStageCoordinates(Vector2(actor.width / 2, actor.height / 2))
        for (t in listOf(InputEvent.Type.touchDown, InputEvent.Type.touchUp)) {
            // The events are fired on the actor itself without hit-testing. stageX and stageY are
            // set so listeners reading the position see the middle.
            actor.fire(InputEvent().apply { type = t; stageX = at.x; stageY = at.y })
        }
    }
}
