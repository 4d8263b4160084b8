/*
 * Maps a faction's exact display name to its tag colour. Two names share the same green, and any
 * other string, including one that differs only in case or spacing, gets null.
 */
package com.belvofen.pzocore.utils

import com.badlogic.gdx.graphics.Color

object FactionColors {
    fun tagColor(displayName: String): Color? =
        when (displayName) {
            "\u0411\u0430\u043d\u0434\u0438\u0442\u044b" ->
                Color(0.92f, 0.62f, 0.2f, 1f)

            "\u041d\u0430\u0435\u043c\u043d\u0438\u043a\u0438" ->
                Color(0.52f, 0.72f, 0.92f, 1f)

            "\u0412\u043e\u043b\u044c\u043d\u044b\u0435",
            "\u0417\u0430\u0442\u043c\u0435\u043d\u0438\u0435",
            -> Color(0.42f, 0.78f, 0.46f, 1f)

            "\u0413\u043e\u0440\u0438\u0437\u043e\u043d\u0442" ->
                Color(0.88f, 0.28f, 0.28f, 1f)

            "\u0418\u043d\u043a\u0432\u0438\u0437\u0438\u0446\u0438\u044f" ->
                Color(0.82f, 0.84f, 0.9f, 1f)

            else -> null
        }
}
