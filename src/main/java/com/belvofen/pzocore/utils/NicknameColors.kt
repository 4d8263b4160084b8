/*
 * Picks the color for a player's nickname. Fixed name checks come first, then a purchased color
 * code, then a default, and colorForName puts premium status above all of these. Every call
 * returns the same shared Color instance held by this object, so changing a returned Color changes
 * it for every later caller.
 */
package com.belvofen.pzocore.utils

import com.badlogic.gdx.graphics.Color

object NicknameColors {
    private val defaultColor = Color(1f, 0.95f, 0.75f, 1f)
    private val adminColor = Color(0.68f, 0.34f, 0.82f, 1f)
    private val grinBurgundyColor = Color(0.70f, 0.22f, 0.34f, 1f) // бордовый
    val squadColor = Color(0.5f, 1f, 0.55f, 1f)
    /** Ники игроков с активной премиум-подпиской. */
    val premiumColor = Color(1f, 0.85f, 0.2f, 1f)
    private val jadeColor = Color(1f, 0.55f, 0.12f, 1f) // оранжевый

    // Платные цвета ников
    private val boughtRed = Color(0.92f, 0.28f, 0.28f, 1f)
    private val boughtBlue = Color(0.35f, 0.62f, 1f, 1f)
    private val boughtGreen = Color(0.22f, 0.72f, 0.38f, 1f)
    private val boughtCyan = Color(0.30f, 0.88f, 0.88f, 1f)
    private val boughtPink = Color(0.95f, 0.45f, 0.70f, 1f)
    private val boughtYellow = Color(0.98f, 0.90f, 0.25f, 1f)
    private val boughtWhite = Color(0.95f, 0.95f, 0.95f, 1f)

    private fun isAdminPurpleStyle(name: String): Boolean {
        if (name.equals("Admin", ignoreCase = true)) return true
        if (name.equals("ZxLis", ignoreCase = true)) return true
        // Underscores are removed before comparing, so a name like zx_lis or ZX__LIS also gets the
        // admin style.
        if (name.replace("_", "").equals("zxlis", ignoreCase = true)) return true
        return false
    }

    private fun isGrinBurgundyStyle(name: String): Boolean {
        if (name.equals("Сокол", ignoreCase = true)) return true
        if (name.equals("Falcon", ignoreCase = true)) return true
        return false
    }

    fun color(name: String): Color = color(name, null)

    fun color(name: String, bought: String?): Color {
        // The order sets priority: a name that matches a named style keeps it even when a bought
        // code is given, because the bought code is only checked last.
        if (isGrinBurgundyStyle(name)) return grinBurgundyColor
        if (isAdminPurpleStyle(name)) return adminColor
        if (name.equals("Amber", ignoreCase = true)) return jadeColor
        return boughtColor(bought) ?: defaultColor
    }

    /**
     * The match is exact and case-sensitive, so "Red", an unknown code or null all give null.
     */
    fun boughtColor(code: String?): Color? = when (code) {
        "red" -> boughtRed
        "blue" -> boughtBlue
        "green" -> boughtGreen
        "cyan" -> boughtCyan
        "pink" -> boughtPink
        "yellow" -> boughtYellow
        "white" -> boughtWhite
        else -> null
    }

    /**
     * Premium wins over every name style. The one-argument color call passes no bought code, so a
     * purchased color is never applied through this path.
     */
    fun colorForName(name: String, isPremium: Boolean): Color {
        if (isPremium) return premiumColor
        return color(name)
    }
}
