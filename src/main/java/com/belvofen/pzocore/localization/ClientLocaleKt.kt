/*
 * Top-level shortcut that passes tr lookups on to ClientLocale.
 */
package com.belvofen.pzocore.localization

fun tr(ru: String): String = ClientLocale.tr(ru)
