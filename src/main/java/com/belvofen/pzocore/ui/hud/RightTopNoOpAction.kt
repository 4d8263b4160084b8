package com.belvofen.pzocore.ui.hud

/**
 * A zero-argument action whose invoke does nothing.
 */
internal object RightTopNoOpAction : () -> Unit {
    override fun invoke() {
    }
}
