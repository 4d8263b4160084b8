/*
 * Declares a class whose only method, controlKey, does nothing.
 */
package com.belvofen.pzocore.ui

class Legacy {
    fun controlKey() {}
}
