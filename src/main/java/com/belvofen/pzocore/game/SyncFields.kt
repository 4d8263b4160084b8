/*
 * Implementers apply a batch of field values keyed by integer ids.
 */
package com.belvofen.pzocore.game

import java.util.HashMap

interface SyncFields<T> {
    fun sync(fields: HashMap<Int, Any?>)
}
