package com.belvofen.pzocore.ui.dialogs.dialogs.pda

/**
 * Does nothing.
 * 
 * Ничего не делает.
 */
internal val EmptyAction: () -> Unit = { }
