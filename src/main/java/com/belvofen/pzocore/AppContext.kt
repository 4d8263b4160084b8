package com.belvofen.pzocore

import com.badlogic.gdx.Game
import com.belvofen.pzocore.game.GameState
import java.util.Queue
import java.util.concurrent.ConcurrentLinkedQueue

/**
 * The libGDX application: holds the current screen and runs the calls queued in [contextCalls] on
 * the render thread, before each frame is drawn.
 */
class AppContext : Game() {
    var listener: AppListener? = null

    /** May be filled from network threads. */
    val contextCalls: Queue<() -> Unit> = ConcurrentLinkedQueue()

    override fun create() {
        // GameState registers itself as the listener in its init block.
        GameState(this)
        listener?.onCreate()
    }

    override fun render() {
        while (true) {
            val call = contextCalls.poll() ?: break
            call()
        }
        super.render()
    }

    override fun dispose() {
        listener?.onDispose()
        super.dispose()
    }
}
