/*
 * Orders map entries by value, largest first, by swapping the arguments to compareValues.
 */
package com.belvofen.pzocore.ui.dialogs.dialogs.pda

import java.util.Comparator

import kotlin.comparisons.compareValues

internal class PeerValueDescendingComparator : Comparator<Map.Entry<String, Long>> {
    /**
     * For example, values 5 and 9 put 9 first.
     */
    override fun compare(
        a: Map.Entry<String, Long>,
        b: Map.Entry<String, Long>
    ): Int = compareValues(b.value, a.value)
}
