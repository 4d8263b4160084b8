package com.belvofen.pzocore.utils

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.scenes.scene2d.Actor
import com.badlogic.gdx.scenes.scene2d.ui.Skin
import com.badlogic.gdx.scenes.scene2d.ui.TextButton

/** Кнопка повышения/понижения ранга участника группировки (ячейка 44×44). */
object FactionRankAdjustChip {

    private val UP_COLOR = Color(0.55f, 0.85f, 0.55f, 1f)
    private val DOWN_COLOR = Color(0.92f, 0.58f, 0.42f, 1f)

    fun build(skin: Skin, up: Boolean, enabled: Boolean, onClick: () -> Unit): Actor =
        TextButton(if (up) "+" else "−", skin).apply {
            label.setFontScale(1.1f)
            label.color = if (up) UP_COLOR else DOWN_COLOR
            isDisabled = !enabled
            // Disabled buttons are dimmed to 45% alpha.
            color = if (enabled) Color.WHITE else Color(1f, 1f, 1f, 0.45f)
            // A disabled button still receives clicks, so the flag is checked again here.
            addListener(RankAdjustClickListener { if (enabled) onClick() })
        }
}
