package com.belvofen.pzocore

/**
 * Receives the application lifecycle from [AppContext]; GameState registers itself as the listener.
 */
interface AppListener {
    val appContext: AppContext

    fun onCreate()

    fun onDispose()
}
