package com.belvofen.pzocore.ui.hud

import com.belvofen.pzoresources.items.Impl

/**
 * For each item in a diff, in list order, shows the new-item window for that item's template type.
 */
internal class HudItemDiffListener(private val hud: Hud) : (List<Impl>) -> Unit {
    override fun invoke(diff: List<Impl>) {
        diff.forEach { impl ->
            hud.newItemMessage.setItemWindow(impl.template.typeItem)
        }
    }
}
