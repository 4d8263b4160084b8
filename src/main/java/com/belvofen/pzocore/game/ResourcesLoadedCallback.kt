/*
 * Wraps a lambda as a callable object that forwards each invocation.
 */
package com.belvofen.pzocore.game

internal class ResourcesLoadedCallback(
    private val onLoaded: () -> Unit
) : () -> Unit {
    override fun invoke() {
        onLoaded()
    }
}
