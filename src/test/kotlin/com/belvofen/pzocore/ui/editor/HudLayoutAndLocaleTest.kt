/*
 * Checks that a HUD layout survives two save-and-load round trips through UiLayoutJson. It also
 * checks that tr reads English strings and falls back to the Russian source.
 */
package com.belvofen.pzocore.ui.editor

import com.badlogic.gdx.Gdx
import com.belvofen.pzocore.TestGdx
import com.belvofen.pzocore.localization.tr
import com.belvofen.pzoresources.localization.GameLocale
import com.belvofen.pzoresources.localization.Language
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

/** The HUD editor's layout file as the editor saves it and the Hud loads it; the English UI file. */
class HudLayoutAndLocaleTest {
    /**
     * Naming the TestGdx object forces its initialisation before the test bodies run.
     */
    init { TestGdx }

    @Test
    fun aLayoutSavedTwiceLoadsBackTheSame() {
        val file = "test_hud.json"
        val layout = HudLayoutDefaults.defaultLayout()
        layout.elements.first { it.id == "pda" }.apply { anchor = Anchor9.BL; offsetX = 300f; offsetY = 120f }
        try {
            UiLayoutJson.save(layout, file)
            // Saving the loaded copy again checks that a load-and-save cycle changes nothing.
            UiLayoutJson.save(UiLayoutJson.load(file)!!, file)
            assertEquals(layout, UiLayoutJson.load(file))
        } finally {
            Gdx.files.local("ui_layouts/$file").delete()
        }
    }

    @Test
    fun englishReadsTheLocaleFileAndFallsBackToRussian() {
        try {
            GameLocale.language = Language.EN
            // A string with no English entry comes back unchanged.
            assertEquals(listOf("Emission in progress", "LOGIN", "Не переведено"), listOf(tr("Идёт выброс"), tr("ЛОГИН"), tr("Не переведено")))
        } finally {
            // The reset is in finally, so later tests see Russian even if the assert fails.
            GameLocale.language = Language.RU
        }
        assertEquals("Идёт выброс", tr("Идёт выброс"))
    }
}
