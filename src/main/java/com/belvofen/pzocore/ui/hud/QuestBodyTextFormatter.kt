package com.belvofen.pzocore.ui.hud

/**
 * Prefixes a quest line with a check mark when done, for example ("Find key", true) gives "✓ Find
 * key", and with a bullet otherwise.
 */
internal object QuestBodyTextFormatter : (Pair<String, Boolean>) -> CharSequence {
    override fun invoke(p: Pair<String, Boolean>): CharSequence =
        (if (p.second) "✓ " else "• ") + p.first
}
