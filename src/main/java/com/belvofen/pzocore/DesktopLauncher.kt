package com.belvofen.pzocore

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration

/** Runs with the assets folder as the working directory. */
fun main() {
    val config = Lwjgl3ApplicationConfiguration().apply {
        setWindowedMode(1280, 720)
    }
    Lwjgl3Application(AppContext(), config)
}
