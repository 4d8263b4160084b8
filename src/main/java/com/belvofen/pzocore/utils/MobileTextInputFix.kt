package com.belvofen.pzocore.utils

import com.badlogic.gdx.Application
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.scenes.scene2d.Stage
import com.badlogic.gdx.scenes.scene2d.ui.TextField

/**
 * Перерисовка на мобильных ОС, пока фокус сцены на поле ввода.
 */
object MobileTextInputFix {

    fun isMobileOs(): Boolean =
        Gdx.app.type == Application.ApplicationType.Android ||
            Gdx.app.type == Application.ApplicationType.iOS

    /**
     * Вызывать сразу после `stage.act(delta)`. Планирует перерисовку в тот же и следующий тик при фокусе на [TextField].
     */
    fun afterStageAct(stage: Stage) {
        // Desktop never takes this path, so this is a no-op there.
        if (!isMobileOs()) return
        if (stage.keyboardFocus !is TextField) return
        // Asks for a frame now and again on the next loop pass, so caret and typed text are
        // redrawn even when continuous rendering is off.
        Gdx.graphics.requestRendering()
        Gdx.app.postRunnable { Gdx.graphics.requestRendering() }
    }
}
